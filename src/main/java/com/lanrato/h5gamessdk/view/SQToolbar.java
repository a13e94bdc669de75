/*
 * Builds a toolbar from a back button at the top left, a close button at the top right, a centered
 * title and an optional logo, all placed by RelativeLayout rules. Each constructor reads the
 * matching XML attributes by name into the fields, then creates the buttons and title from those
 * values. The logo view is created only when showLogo(true) is first called, which also moves the
 * title below it. onMeasure uses the same icon, logo and padding values to size the bar when its
 * height is not fixed. The fields must therefore be set before the views are built, and nothing
 * reapplies them afterwards.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对于 toolbar 的自定义
 */
public class SQToolbar extends RelativeLayout {

    private static final String TAG = SQToolbar.class.getSimpleName();

    private Drawable logo;
    /**
     * Logo box sizes in pixels; WRAP_CONTENT (-2) stays when the attribute is absent, which is why
     * the size comparisons below treat negative values as unset.
     */
    private int logoWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int logoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Drawable navigationIcon;
    /**
     * Used as both width and height of the navigation button, and as the height of the icon line
     * when measuring; WRAP_CONTENT means unset.
     */
    private int navigationIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Drawable closeIcon;
    /**
     * Width and height of the square close button; WRAP_CONTENT lets the drawable decide.
     */
    private int closeIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    private String title;
    private int titleTextColor = Color.WHITE;
    /**
     * -1 keeps the TextView's own default text size.
     */
    private int titleTextSize = -1;
    /**
     * -1 means no gap is applied; getRealTitleLogoPadding turns it into 0.
     */
    private int titleLogoPadding = -1; // title 与 logo 之间的间距

    /**
     * Fixed ids, unique only within this toolbar, let the RelativeLayout rules refer to the
     * navigation button and the logo; the title gets no id.
     */
    private static final int ID_NAVIGATION_BUTTON = 1;
    private static final int ID_LOGO_VIEW = 2;
    private static final int ID_TITLE_VIEW = 3;
    private static final int ID_CLOSE_BUTTON = 4;

    /**
     * Created once in init, so the public setters use them without null checks; logoView stays
     * null until showLogo(true).
     */
    private ImageView navigationButton;
    private ImageView logoView;
    private TextView titleView;
    private ImageView closeButton;

    /**
     * When true and the height is not fixed, onMeasure reserves room for a title line even if the
     * title is empty or hidden.
     */
    private boolean titlePlaceholderEnabled = true;

    public SQToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public SQToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public SQToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }

    /**
     * 初始化布局
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Without attrs no attribute is read, but the child views are still built with the
        // defaults.
        // 解析 xml 属性
        List<Integer> attributesRes = new ArrayList<>();

        // Maps each attribute's resource id back to its name: ids are what the TypedArray works
        // with, and names are what the switch below dispatches on.
        SparseArray<String> attributesNameMap = new SparseArray<>(8);

        // 获取所有的自定义属性
        for(int attributeIndex = 0, count = attrs == null ? 0 : attrs.getAttributeCount(); attributeIndex < count; attributeIndex++) {
            // Resource id of the attribute name, which obtainStyledAttributes needs; it becomes
            // the key in the map.
            int attri = attrs.getAttributeNameResource(attributeIndex);

            switch(attrs.getAttributeName(attributeIndex)) {
                case "logo":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "logo");
                    break;
                case "logoWidth":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "logoWidth");
                    break;
                case "logoHeight":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "logoHeight");
                    break;
                case "navigationIcon":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "navigationIcon");
                    break;
                case "navigationIconSize":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "navigationIconSize");
                    break;
                case "closeIcon":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "closeIcon");
                    break;
                case "closeIconSize":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "closeIconSize");
                    break;
                case "title":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "title");
                    break;
                case "titleTextColor":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "titleTextColor");
                    break;
                case "titleTextSize":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "titleTextSize");
                    break;
                case "titleLogoPadding":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "titleLogoPadding");
                    break;
                case "titlePlaceholderEnabled":
                    attributesRes.add(attri);
                    attributesNameMap.put(attri, "titlePlaceholderEnabled");
                    break;
            }
        }

        // The request array is sorted in ascending id order, as obtainStyledAttributes needs, and
        // each value's name is looked up by that value's index in it.
        int[] attriArray = new int[attributesRes.size()];

        for(int attriIndex = 0; attriIndex < attriArray.length; attriIndex++) {
            attriArray[attriIndex] = attributesRes.get(attriIndex);
        }
        Arrays.sort(attriArray);

        // Only attributes present in the XML are requested, so the returned array holds values
        // only for those, with references resolved.
        TypedArray typedArray = context.obtainStyledAttributes (
                attrs,
                attriArray
        );

        // getIndexCount counts only entries that received a value, and getIndex maps the loop
        // position to the position in attriArray.
        for(int index = 0, n = typedArray.getIndexCount(); index < n; index++) {
            // The entry's index in the request array is used to recover the attribute name.
            String name = attributesNameMap.get(attriArray[typedArray.getIndex(index)]);

            switch(name) {
                case "logo":
                    logo = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
                case "logoWidth":
                    // Dimensions are converted to whole pixels; the fallback keeps the
                    // WRAP_CONTENT sentinel.
                    logoWidth = typedArray.getDimensionPixelSize(typedArray.getIndex(index), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case "logoHeight":
                    logoHeight = typedArray.getDimensionPixelSize(typedArray.getIndex(index), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case "navigationIcon":
                    navigationIcon = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
                case "navigationIconSize":
                    navigationIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(index), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case "closeIcon":
                    closeIcon = typedArray.getDrawable(typedArray.getIndex(index));
                    break;
                case "closeIconSize":
                    closeIconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(index), ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case "title":
                    title = typedArray.getString(typedArray.getIndex(index));
                    break;
                case "titleTextColor":
                    titleTextColor = typedArray.getColor(typedArray.getIndex(index), Color.WHITE);
                    break;
                case "titleTextSize":
                    // The -1 fallback keeps the not-set sentinel that ensureTitleView and
                    // getRealTitleLogoPadding test for.
                    titleTextSize = typedArray.getDimensionPixelSize(typedArray.getIndex(index), -1);
                    break;
                case "titleLogoPadding":
                    titleLogoPadding = typedArray.getDimensionPixelSize(typedArray.getIndex(index), -1);
                    break;
                case "titlePlaceholderEnabled":
                    titlePlaceholderEnabled = typedArray.getBoolean(typedArray.getIndex(index), true);
                    break;
            }
        }

        // Recycled once every value has been copied into fields; the TypedArray must not be read
        // after this.
        typedArray.recycle();

        // 左上角按钮
        ensureNavigationButton();

        // 标题栏
        ensureTitleView();

        // 关闭按钮
        ensureCloseButton();

        // Applies the parsed flag and requests a layout so the first measure uses it.
        setTitlePlaceholderEnabled(titlePlaceholderEnabled);
    }

    /**
     * Must run before ensureTitleView, whose rules anchor the title to this button's id; the
     * square box uses navigationIconSize, so with WRAP_CONTENT the drawable's own size decides.
     */
    private void ensureNavigationButton() {
        if(navigationButton == null) {
            navigationButton = new ImageView(getContext());
            navigationButton.setId(ID_NAVIGATION_BUTTON);
            navigationButton.setImageDrawable(navigationIcon);

            // layout_params
            LayoutParams params = new LayoutParams(navigationIconSize, navigationIconSize);
            params.addRule(ALIGN_PARENT_LEFT);
            params.addRule(ALIGN_PARENT_TOP);

            navigationButton.setLayoutParams(params);

            addView(navigationButton); // 将左上角的返回按钮添加到 toolbar 中
        }
    }

    /**
     * Mirrors the navigation button at the top right, sized by closeIconSize.
     */
    private void ensureCloseButton() {
        if(closeButton == null) {
            closeButton = new ImageView(getContext());
            closeButton.setId(ID_CLOSE_BUTTON);
            closeButton.setImageDrawable(closeIcon);

            // layout_params
            LayoutParams params = new LayoutParams(closeIconSize, closeIconSize);

            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_TOP);

            closeButton.setLayoutParams(params);

            addView(closeButton);
        }
    }

    /**
     * Runs on every showLogo(true), but only the first call builds the view; later calls keep the
     * existing one.
     */
    private void ensureLogoView() {
        if(logoView == null) {
            logoView = new ImageView(getContext());
            logoView.setId(ID_LOGO_VIEW);
            logoView.setImageDrawable(logo);
            logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LayoutParams params;

            // The box takes the taller of icon size and logo height, so the logo, centered in it
            // by CENTER_INSIDE, shares the button line. Icon 48 and logo 32 give 48; icon
            // WRAP_CONTENT (-2) and logo 32 give 32; logo unset (-2) and icon 48 give 48.
            if(navigationIconSize > logoHeight) {
                params = new LayoutParams(logoWidth, navigationIconSize);
            } else {
                params = new LayoutParams(logoWidth, logoHeight);
            }

            // No vertical rule is added, so the box sits at the top like the buttons.
            params.addRule(CENTER_HORIZONTAL);

            logoView.setLayoutParams(params);

            addView(logoView);
        }
    }

    private void ensureTitleView() {
        if(titleView == null) {
            titleView = new TextView(getContext());

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            // Aligning top and bottom to the navigation button stretches the title to the button's
            // height, and Gravity.CENTER then centers the text on that line.
            params.addRule(ALIGN_TOP, navigationButton.getId());
            params.addRule(ALIGN_BOTTOM, navigationButton.getId());

            titleView.setLayoutParams(params);
            titleView.setGravity(Gravity.CENTER);
            titleView.setIncludeFontPadding(false); // 去掉 title 的字体内边距
            titleView.setText(title);

            titleView.setTextColor(titleTextColor);

            // Size is applied in raw pixels because the attribute was read with
            // getDimensionPixelSize; -1 leaves the TextView default.
            if(titleTextSize != -1) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }

            addView(titleView);
        }
    }

    /**
     * 设置左上角按钮是否可用
     * 若设置不可用 则图片不可见
     * @param enabled
     */
    public void setNavigationEnabled(boolean enabled) {
        // INVISIBLE keeps the button's space in the layout, and the title's ALIGN_TOP and
        // ALIGN_BOTTOM rules still anchor to it.
        if(enabled) {
            navigationButton.setVisibility(VISIBLE);
        } else {
            navigationButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * 为左上角的返回按钮设置点击监听事件
     * @param listener
     */
    public void setNavigationListener(OnClickListener listener) {
        // navigationButton exists from construction on, so this can be called at any time; the
        // listener replaces any earlier one.
        navigationButton.setOnClickListener(listener);
    }

    public void setCloseEnabled(boolean enabled) {
        // Uses INVISIBLE like the navigation button, so the right corner keeps its space.
        if(enabled) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * 为 close 按钮设置点击监听事件
     * @param listener
     */
    public void setCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * 是否需要显示 logo
     * @param show
     */
    public void showLogo(boolean show) {
        // addRule(verb, 0) clears a rule in RelativeLayout, so each branch removes the other
        // arrangement's rules before adding its own; setLayoutParams then triggers a new layout.
        if(show) {
            ensureLogoView();

            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.addRule(ALIGN_TOP, 0);
            params.addRule(ALIGN_BOTTOM, 0);
            params.addRule(BELOW, logoView.getId());
            // Uses the same padding formula as onMeasure, so the margin and the measured height
            // agree.
            params.topMargin = getRealTitleLogoPadding();
            titleView.setLayoutParams(params);
        } else {
            // Only the title's rules change here; logoView is not touched.
            LayoutParams params = (LayoutParams) titleView.getLayoutParams();
            params.addRule(BELOW, 0);
            params.topMargin = 0;
            params.addRule(ALIGN_TOP, navigationButton.getId());
            params.addRule(ALIGN_BOTTOM, navigationButton.getId());
            titleView.setLayoutParams(params);
        }
    }

    /**
     * When the logo box is stretched to the icon height, half the extra height is subtracted from
     * the padding. Padding 10, icon 48, logo 32 gives 10 - 8 = 2; with a logo of 33 it gives
     * round(2.5) = 3. A large enough difference makes the result negative. With no logo height
     * set nothing is subtracted.
     */
    private int getRealTitleLogoPadding() {
        // Returns 0 when titleLogoPadding was not set (-1).
        int realPadding = 0;

        if(titleLogoPadding != -1) {
            if(navigationIconSize > logoHeight && logoHeight >= 0) { // logo 视图被撑高到按钮图标的高度 扣除多出高度的一半
                realPadding = Math.round(titleLogoPadding - ((navigationIconSize - logoHeight) * 1.0f / 2));
            } else {
                realPadding = titleLogoPadding;
            }
        }

        return realPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;

        // Only a height that is not EXACTLY, as from wrap_content, is replaced; an exact height
        // from XML or from the parent passes through unchanged.
        if(titlePlaceholderEnabled && MeasureSpec.getMode(height) != MeasureSpec.EXACTLY) {
            int titleHeight = 0;

            Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
            // Font metrics from the paint, not the text, give the full line extent, so the height
            // is the same for an empty, changed or hidden title.
            titleHeight = Math.round(fm.bottom - fm.top + titleView.getPaddingTop() + titleView.getPaddingBottom());

            // With an icon of 48, a logo of 32, padding 10 and a font extent of 20, this gives 48
            // + 2 + 20 = 70px. With neither size set the icon line counts as 0.
            height = Math.max(Math.max(navigationIconSize, logoHeight), 0) + getRealTitleLogoPadding() + titleHeight;

            // The computed height is passed down as EXACTLY, so the children are laid out inside
            // it.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTitlePlaceholderEnabled(boolean titlePlaceholderEnabled) {
        this.titlePlaceholderEnabled = titlePlaceholderEnabled;
        // requestLayout makes onMeasure run again with the new flag.
        requestLayout();
    }

    public void showTitle(boolean show) {
        // GONE removes the title from the layout, but while titlePlaceholderEnabled is true
        // onMeasure still reserves its line.
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置 title
     * @param title
     */
    public void setTitle(String title) {
        // Only the view's text changes; the title field keeps the XML value, and a null title
        // shows as empty text.
        titleView.setText(title);
    }
}
