/*
 * Robolectric tests of SQPasswordEditText and SQToolbar, each built both from code and from
 * attribute sets made with Robolectric.buildAttributeSet. Children are read by index, and
 * attributes are checked by their effect on behaviour and on measured sizes. Colours given for
 * drawable attributes come back as ColorDrawables, which lets the tests tell the eye icon's state
 * by colour. The layout helper measures at 480 px wide with unbounded height so each view reports
 * its natural height.
 */
package com.lanrato.h5gamessdk.view;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.branefen.h5.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password field and the toolbar built from XML attributes. */
@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void passwordFieldMasksClearsAndLimits() {
        // maxLength 6 together with digits 0-9 limits input to six digits.
        SQPasswordEditText field = new SQPasswordEditText(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLength, "6")
                .addAttribute(android.R.attr.digits, "0123456789")
                .addAttribute(R.attr.cleanIcon, "#ffff0000")
                .addAttribute(R.attr.cleanIconSize, "40px")
                .addAttribute(R.attr.passwordVisibleIcon, "#ff00ff00")
                .addAttribute(R.attr.passwordGoneIcon, "#ff0000ff")
                .build());
        // Children by index: 0 the text field, 1 the show/hide eye, 2 the clear button.
        EditText edit = (EditText) field.getChildAt(0);
        ImageView eye = (ImageView) field.getChildAt(1);
        ImageView clear = (ImageView) field.getChildAt(2);
        // Starts masked, with the passwordGoneIcon colour on the eye.
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(0xff0000ff, ((ColorDrawable) eye.getDrawable()).getColor());
        // Each click toggles between masked and plain text and swaps the eye to the other icon.
        eye.performClick();
        assertTrue(edit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(0xff00ff00, ((ColorDrawable) eye.getDrawable()).getColor());
        eye.performClick();
        assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The clear button is hidden while the field is empty.
        assertEquals(View.GONE, clear.getVisibility());
        // Letters are refused by digits, and once six digits are in, 7 and 8 are cut by maxLength,
        // so "1a2b3c4d5e6f7g8" leaves 123456.
        for (char c : "1a2b3c4d5e6f7g8".toCharArray()) {
            edit.getText().append(c); // typed one key at a time
        }
        assertEquals("123456", field.getEditText());
        // Visible once there is text; clicking it empties the field and hides it again.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getEditText());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void passwordFieldFromCodeOrWithUnsetAttributes() {
        // Built from code with no attributes: setText and getEditText still work, and the input
        // type is plain text with the password variation.
        SQPasswordEditText plain = new SQPasswordEditText(ctx);
        plain.setText("secret");
        assertEquals("secret", plain.getEditText());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) plain.getChildAt(0)).getInputType());

        // A drawable reference for cleanIcon, and a theme attribute with no value for
        // passwordVisibleIcon; no cleanIconSize is given. Construction must still succeed.
        SQPasswordEditText field = new SQPasswordEditText(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textColor, "#ffffffff")
                .addAttribute(android.R.attr.maxLength, "3")
                .addAttribute(R.attr.cleanIcon, "@android:drawable/ic_delete")
                .addAttribute(R.attr.passwordVisibleIcon, "?android:attr/windowFrame") // no value in this theme
                .addAttribute(R.attr.passwordGoneIcon, "#ff0000ff")
                .build());
        // setText goes through the same maxLength 3 filter as typing: 12345 becomes 123.
        field.setText("12345");
        assertEquals("123", field.getEditText());
        assertEquals(Color.WHITE, ((EditText) field.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xff0000ff, ((ColorDrawable) ((ImageView) field.getChildAt(1)).getDrawable()).getColor());
        // With no cleanIconSize, the clear button takes its drawable's intrinsic width.
        layout(field);
        ImageView clear = (ImageView) field.getChildAt(2);
        assertEquals(clear.getDrawable().getIntrinsicWidth(), clear.getWidth());
    }

    @Test
    public void toolbarButtonsLogoAndHeight() {
        SQToolbar bar = new SQToolbar(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Game")
                .addAttribute(android.R.attr.navigationIcon, "@android:drawable/ic_media_previous")
                .addAttribute(android.R.attr.closeIcon, "@android:drawable/ic_delete")
                .addAttribute(android.R.attr.logo, "@android:drawable/sym_def_app_icon")
                .addAttribute(R.attr.navigationIconSize, "48px")
                .addAttribute(R.attr.closeIconSize, "48px")
                .addAttribute(R.attr.logoWidth, "32px")
                .addAttribute(R.attr.logoHeight, "32px")
                .addAttribute(R.attr.titleLogoPadding, "10px")
                .addAttribute(R.attr.titleTextSize, "20px")
                .build());
        // Children: 0 navigation, 1 title, 2 close; the logo joins later as child 3.
        View nav = bar.getChildAt(0);
        View close = bar.getChildAt(2);
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("Game", title.getText().toString());
        // clicks[0] counts navigation clicks, clicks[1] close clicks.
        int[] clicks = new int[2];
        bar.setNavigationListener(v -> clicks[0]++);
        bar.setCloseListener(v -> clicks[1]++);
        nav.performClick();
        close.performClick();
        close.performClick();
        assertArrayEquals(new int[] {1, 2}, clicks);

        // Title line height: the font's top-to-bottom height rounded, plus the 6 px top and 6 px
        // bottom padding set here, 12 in all.
        title.setPadding(0, 6, 0, 6);
        Paint.FontMetrics fm = title.getPaint().getFontMetrics();
        int line = Math.round(fm.bottom - fm.top) + 12;
        layout(bar);
        // the icon line, the padding less half the logo's stretch (10 - 8) and the title line
        assertEquals(48 + 2 + line, bar.getMeasuredHeight());
        // Disabled buttons become INVISIBLE, not GONE, so they keep their space and the title does
        // not move.
        int left = title.getLeft();
        int top = title.getTop();
        bar.setNavigationEnabled(false);
        bar.setCloseEnabled(false);
        layout(bar);
        assertEquals(View.INVISIBLE, nav.getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals(left, title.getLeft());
        assertEquals(top, title.getTop());

        // logoHeight 32 is stretched to the 48 px icon line; half of that 16 px stretch, 8, comes
        // off titleLogoPadding 10, leaving a 2 px gap above the title.
        bar.showLogo(true);
        layout(bar);
        View logo = bar.getChildAt(3);
        assertEquals(48, logo.getHeight());
        assertEquals(logo.getBottom() + 2, title.getTop());
        // Hiding the logo restores the title's earlier position and the bar's earlier height.
        bar.showLogo(false);
        layout(bar);
        assertEquals(top, title.getTop());
        assertEquals(48 + 2 + line, bar.getMeasuredHeight());
        // An EXACTLY height spec wins over the natural height.
        bar.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(30, EXACTLY));
        assertEquals(30, bar.getMeasuredHeight());
    }

    @Test
    public void toolbarFromCodeOrWithUnsetAttributes() {
        // From code the title text defaults to white, and with no icons the height is just the
        // title line, with no padding.
        SQToolbar plain = new SQToolbar(ctx);
        plain.setTitle("Game");
        TextView title = (TextView) plain.getChildAt(1);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        Paint.FontMetrics fm = title.getPaint().getFontMetrics();
        int line = Math.round(fm.bottom - fm.top);
        layout(plain);
        assertEquals(line, plain.getMeasuredHeight());

        // The logo resolves to nothing and only navigationIconSize is set, so the height is the 48
        // px icon line plus the title line, with no gap between them.
        SQToolbar bar = new SQToolbar(ctx, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.logo, "?android:attr/windowFrame") // no value in this theme
                .addAttribute(R.attr.navigationIconSize, "48px")
                .build());
        layout(bar);
        assertEquals(48 + line, bar.getMeasuredHeight());
    }

    /**
     * Measures at 480 px wide with unbounded height, then lays the view out at its measured size
     * so child positions and sizes can be read.
     */
    private static void layout(View v) {
        v.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
}
