/*
 * Builds a password field from plain child views stacked in a FrameLayout. init reads the
 * supported XML attributes by local name, then creates the EditText, the show/hide toggle, the
 * clear button and the bottom divider, in that order. The composite watches its own EditText so
 * the clear button shows only while there is text. The toggle flips the shared passwordVisibility
 * flag, which showPassword applies to both the icon and the masking. Most public methods forward
 * to the inner EditText, so callers go through them rather than the child view.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Composite password field: a borderless EditText with a clear button, a show/hide toggle and a
 * one-pixel divider, stacked in a FrameLayout. Unset options keep -1, or null for strings,
 * drawables and colours; an unset icon size keeps WRAP_CONTENT.
 */
public class SQPasswordEditText extends FrameLayout implements TextWatcher {

    /**
     * Only the simple class name is stored, for use as a log tag.
     */
    private static final String TAG = SQPasswordEditText.class.getSimpleName();

    private int textSize = -1;
    private Integer textColor;
    private Integer textColorHint;

    private String hint;
    private int imeOptions = -1;
    private String digits;
    private int maxLength = -1;
    private Integer dividerColor;

    /**
     * Resource id given to the inner EditText, read from the editId attribute.
     */
    private int editId = -1;
    private Drawable cleanIcon;
    private int cleanIconId = -1;
    private int cleanIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Shared by the toggle's click handler and showPassword; true means the text is shown
     * unmasked.
     */
    private boolean passwordVisibility;
    private Drawable passwordGoneIcon;
    private Drawable passwordVisibleIcon;

    private EditText editText;
    private View dividerView;
    private ImageView cleanButton;
    private ImageView passwordVisibilityButton;

    public SQPasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * With null attrs no option is read, but the inner views are still built with their defaults,
     * so a view made with the one-argument constructor works too.
     */
    private void init(Context context, AttributeSet attrs) {
        // attrList holds the resource ids of the recognised attributes, and attrs2name maps each
        // id back to its name for the second pass. Matching is by local name only, so an attribute
        // with the same name from any namespace is picked up.
        List<Integer> attrList = new ArrayList<>();
        SparseArray<String> attrs2name = new SparseArray<>(8);

        // With null attrs the count is 0, so both lists stay empty and the styled-attribute
        // request is empty.
        final int count = attrs == null ? 0 : attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            // The attribute's resource id is what obtainStyledAttributes keys on, so it is kept
            // rather than the position in the XML.
            final int attrRes = attrs.getAttributeNameResource(i);
            final String attrName = attrs.getAttributeName(i);
            switch (attrName) {
                case "textSize":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "textSize");
                    break;
                case "textColor":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "textColor");
                    break;
                case "hint":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "hint");
                    break;
                case "textColorHint":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "textColorHint");
                    break;
                case "imeOptions":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "imeOptions");
                    break;
                case "digits":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "digits");
                    break;
                case "maxLength":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "maxLength");
                    break;
                case "dividerColor":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "dividerColor");
                    break;
                case "editId":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "editId");
                    break;
                case "cleanIconId":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "cleanIconId");
                    break;
                case "cleanIcon":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "cleanIcon");
                    break;
                case "cleanIconSize":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "cleanIconSize");
                    break;
                case "passwordVisibility":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "passwordVisibility");
                    break;
                case "passwordVisibleIcon":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "passwordVisibleIcon");
                    break;
                case "passwordGoneIcon":
                    attrList.add(attrRes);
                    attrs2name.put(attrRes, "passwordGoneIcon");
                    break;
            }
        }

        // The request is sorted in ascending id order, as obtainStyledAttributes needs. The loop
        // below reads the name for each value from the request at that value's index.
        final int[] xmlAttrs = new int[attrList.size()];
        for (int i = 0; i < attrList.size(); i++) {
            xmlAttrs[i] = attrList.get(i);
        }
        Arrays.sort(xmlAttrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, xmlAttrs);
        // getIndexCount counts only requested attributes that have a value, and getIndex gives the
        // position in xmlAttrs. For example, if hint has id A and maxLength has id B with B < A,
        // xmlAttrs is [B, A], so getIndex returning 1 resolves to A and then to "hint".
        for (int index = 0; index < typedArray.getIndexCount(); index++) {
            String name = attrs2name.get(xmlAttrs[typedArray.getIndex(index)]);
            switch (name) {
                case "textSize":
                    textSize = typedArray.getDimensionPixelSize(typedArray.getIndex(index), -1);
                    break;
                case "textColor":
                    textColor = typedArray.getColor(typedArray.getIndex(index), -1);
                    break;
                case "hint":
                    hint = typedArray.getString(typedArray.getIndex(index));
                    break;
                case "textColorHint":
                    textColorHint = typedArray.getColor(typedArray.getIndex(index), -1);
                    break;
                case "imeOptions":
                    imeOptions = typedArray.getInt(typedArray.getIndex(index), -1);
                    break;
                case "digits":
                    digits = typedArray.getString(typedArray.getIndex(index));
                    break;
                case "maxLength":
                    maxLength = typedArray.getInt(typedArray.getIndex(index), -1);
                    break;
                case "dividerColor":
                    dividerColor = typedArray.getColor(typedArray.getIndex(index), -1);
                    break;
                case "editId":
                    editId = typedArray.getResourceId(typedArray.getIndex(index), -1);
                    break;
                case "cleanIconId":
                    cleanIconId = typedArray.getResourceId(typedArray.getIndex(index), -1);
                    break;
                case "cleanIcon":
                    cleanIcon = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
                case "cleanIconSize":
                    // The size is stored in pixels and replaces the WRAP_CONTENT default; both
                    // buttons use it as their width and height.
                    cleanIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(index), -1);
                    break;
                case "passwordVisibility":
                    passwordVisibility = typedArray.getBoolean(typedArray.getIndex(index), false);
                    break;
                case "passwordVisibleIcon":
                    passwordVisibleIcon = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
                case "passwordGoneIcon":
                    passwordGoneIcon = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
            }
        }
        // The TypedArray is released before the views are built, since the ensure methods read
        // only the fields filled in above.
        typedArray.recycle();

        // The EditText must exist first, because showPassword, the padding set in
        // ensureCleanButton and the text watcher all dereference it.
        ensureEditText(context);
        ensurePasswordVisibilityButton();
        ensureCleanButton();
        ensureDividerView();
    }

    private void ensureEditText(Context context) {
        editText = new EditText(context);
        // Removing the default background leaves the one-pixel divider as the only line under the
        // text.
        editText.setBackgroundDrawable(null);
        editText.setIncludeFontPadding(false);
        if (editId != 1) {
            editText.setId(editId);
        }
        if (textSize != -1) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != null) {
            editText.setTextColor(textColor);
        }
        editText.setHint(hint);
        if (textColorHint != null) {
            editText.setHintTextColor(textColorHint);
        }
        if (imeOptions != -1) {
            // This goes through the public setter, which forwards to editText, so it has to run
            // after editText is assigned.
            setImeOptions(imeOptions);
        }
        // A text password, so the keyboard neither suggests nor learns it. It is set before the
        // digits listener so a DigitsKeyListener, when given, replaces the key listener and input
        // type this call sets.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (!TextUtils.isEmpty(digits)) {
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        if (maxLength > 0) {
            // The length filter is appended so that any filters already on the EditText are kept.
            // For example, from an empty array, copyOf gives length 1, holding
            // LengthFilter(maxLength). A maxLength of 0 or below adds no limit.
            InputFilter[] filters = editText.getFilters();
            if (filters == null) {
                filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(maxLength);
            } else {
                filters = Arrays.copyOf(filters, filters.length + 1);
                filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(filters);
        }
        // The composite registers itself as a watcher here; addTextChangedListener adds further
        // watchers alongside it rather than replacing it.
        editText.addTextChangedListener(this);
        addView(editText);
    }

    /**
     * Sets the toggle icon and the masking together, so the two cannot disagree. It does not write
     * passwordVisibility; the click handler updates that flag first.
     */
    public void showPassword(boolean show) {
        // Changing the transformation method can move the caret, so its position is saved here and
        // restored afterwards.
        int selection = editText.getSelectionEnd();
        if (show) {
            passwordVisibilityButton.setImageDrawable(passwordVisibleIcon);
            // HideReturnsTransformationMethod shows the characters in plain text, while
            // PasswordTransformationMethod masks them.
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordVisibilityButton.setImageDrawable(passwordGoneIcon);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(selection);
    }

    private void ensureCleanButton() {
        if (cleanButton == null) {
            cleanButton = new ImageView(getContext());
            if (cleanIconId != -1) {
                cleanButton.setId(cleanIconId);
            }
            cleanButton.setBackgroundDrawable(null);
            cleanButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The button starts hidden; afterTextChanged shows it once there is text.
            cleanButton.setVisibility(GONE);
            cleanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires afterTextChanged, which hides this button again.
                    editText.setText("");
                }
            });
        }
        // Children of this FrameLayout take FrameLayout.LayoutParams, so the cast matches. The
        // null check lets the method re-apply a new size to an existing button, though only init
        // calls it here.
        LayoutParams layoutParams = (LayoutParams) cleanButton.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(cleanIconSize, cleanIconSize);
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // The toggle sits flush at the end, so a right margin of one icon size places the
            // clear button just to its left.
            layoutParams.rightMargin = cleanIconSize;
        } else {
            layoutParams.width = cleanIconSize;
            layoutParams.height = cleanIconSize;
        }
        cleanButton.setLayoutParams(layoutParams);

        if (cleanIcon != null) {
            cleanButton.setImageDrawable(cleanIcon);
            if (cleanButton.getParent() == null) {
                addView(cleanButton);
            }
            if (cleanIconSize >= 0) {
                // The text is padded on the right to clear both buttons. For example, a
                // cleanIconSize of 48px gives 96px of padding: 48 for the toggle and 48 for the
                // clear button beside it.
                editText.setPadding(0, 0, cleanIconSize * 2, 0);
            }
        } else {
            if (cleanButton.getParent() != null) {
                removeView(cleanButton);
            }
            // With no clean icon, only the toggle needs room, so the padding is one icon size.
            editText.setPadding(0, 0, cleanIconSize, 0);
        }
    }

    private void ensurePasswordVisibilityButton() {
        if (passwordVisibilityButton == null) {
            passwordVisibilityButton = new ImageView(getContext());
            passwordVisibilityButton.setBackgroundDrawable(null);
            passwordVisibilityButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            passwordVisibilityButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped before showPassword so the next click reverses this one.
                    passwordVisibility = !passwordVisibility;
                    showPassword(passwordVisibility);
                }
            });
            LayoutParams layoutParams = (LayoutParams) passwordVisibilityButton.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LayoutParams(cleanIconSize, cleanIconSize);
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            } else {
                layoutParams.width = cleanIconSize;
                layoutParams.height = cleanIconSize;
            }
            passwordVisibilityButton.setLayoutParams(layoutParams);
            addView(passwordVisibilityButton);
        }
        // This runs outside the null check, so the initial passwordVisibility from XML sets both
        // the starting icon and the masking.
        showPassword(passwordVisibility);
    }

    private void ensureDividerView() {
        if (dividerView == null) {
            dividerView = new View(getContext());
            // The divider is one pixel tall, spans the full width and is pinned to the bottom of
            // the frame.
            dividerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
            addView(dividerView);
        }
        if (dividerColor != null) {
            dividerView.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The watcher is attached in ensureEditText before ensureCleanButton creates the button,
        // so the null check covers text changes in between.
        if (cleanButton != null) {
            if (s.length() > 0) {
                cleanButton.setVisibility(VISIBLE);
            } else {
                cleanButton.setVisibility(GONE);
            }
        }
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        // The field is updated too, so it keeps matching the divider's colour.
        dividerView.setBackgroundColor(dividerColor);
    }

    /**
     * Returns the current text as a String, not the inner EditText view.
     */
    public String getEditText(){
        return editText.getText().toString();
    }

    public void setImeOptions(int imeOptions){
        editText.setImeOptions(imeOptions);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener){
        editText.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        editText.setOnFocusChangeListener(listener);
    }

    public boolean requestFocusEditText(){
        return editText.requestFocus();
    }

    public void setText(String text){
        editText.setText(text);
    }

    public void addTextChangedListener(TextWatcher textWatcher){
        editText.addTextChangedListener(textWatcher);
    }
}
