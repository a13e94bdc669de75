/*
 * Builds a confirm/cancel dialog whose content is collected first and applied later. The chained
 * setters only store values in a DialogParams object created in the constructor; setCancelType is
 * the exception and applies at once. show() first lets Dialog create the content, which on the
 * first show runs onCreate and inflates the layout. refreshView then copies the stored title,
 * title button, message, button texts, listeners and button visibility onto the views, so values
 * set after show() appear only on the next show().
 */
package com.cynono.face.recognition.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * @desc 公共弹框
 **/
public class CommonDialog extends Dialog {

    /**
     * Constructor context, used in refreshView to read dimension and color resources; if it is an
     * Activity, it also becomes the owner activity.
     */
    private Context context;
    // 弹框根布局
    private View rootView;
    // 人脸识别弹框控件
    private TextView tvTitle, tvTitleButton, tvMessage;
    private TextView tvCancel, tvConfirm;
    // 人脸识别弹框数据管理类
    private DialogParams dialogParams;

    public CommonDialog(Context context) {
        // Looks up the theme by the name CommonDialogStyle through ResourceMan, so that style must
        // exist in this context's resources.
        this(context, ResourceMan.getStyleId(context, "CommonDialogStyle"));
    }

    public CommonDialog(Context context, int themes) {
        super(context, themes);
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // 初始化弹框数据管理类
        dialogParams = new DialogParams();
    }

    // 区别于构造函数的初始化
    @Override
    protected void onCreate(Bundle savedInstancesState) {
        super.onCreate(savedInstancesState);

        initView();
    }

    private void initView() {
        // Inflation and id lookup go through a context wrapped by ResourceUtils, so the dialog's
        // views use that configuration rather than getContext()'s own.
        Context customContext = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        // 获取根布局并设置上下文
        rootView = View.inflate(customContext, ResourceMan.getLayoutId(customContext, "sq_h5_sdk_dialog_face_recognition"), null);
        setContentView(rootView);
        // 获取所有组件
        tvTitle = rootView.findViewById(ResourceMan.getResourceId(customContext, "tv_recognition_dialog_title"));
        tvTitleButton = rootView.findViewById(ResourceMan.getResourceId(customContext, "tv_recognition_dialog_title_button"));
        tvMessage = rootView.findViewById(ResourceMan.getResourceId(customContext, "tv_recognition_dialog_message"));
        tvCancel = rootView.findViewById(ResourceMan.getResourceId(customContext, "tv_recognition_dialog_cancel"));
        tvConfirm = rootView.findViewById(ResourceMan.getResourceId(customContext, "tv_recognition_dialog_confirm"));
    }

    /**
     * Applies immediately through Dialog.setCancelable instead of going through DialogParams, so
     * it also takes effect after show().
     */
    public CommonDialog setCancelType(boolean cancelType) {
        setCancelable(cancelType);
        return this;
    }

    public CommonDialog setTitle(String title) {
        dialogParams.setTitle(title);
        return this;
    }

    public CommonDialog setTitleButtonContent(String content) {
        dialogParams.setTitleButtonContent(content);
        return this;
    }

    /**
     * The size is taken in pixels, since refreshView applies it with COMPLEX_UNIT_PX; zero or a
     * negative value makes refreshView use the small text-size dimension.
     */
    public CommonDialog setTitleButtonSize(float size) {
        dialogParams.setTitleButtonSize(size);
        return this;
    }

    public CommonDialog setTitleButtonColor(int color) {
        dialogParams.setTitleButtonColor(color);
        return this;
    }

    public CommonDialog setMessage(String message) {
        dialogParams.setMessage(message);
        return this;
    }

    public CommonDialog setConfirmContent(String content) {
        dialogParams.setConfirmContent(content);
        return this;
    }

    public CommonDialog setCancelContent(String content) {
        dialogParams.setCancelContent(content);
        return this;
    }

    public CommonDialog setButtonType(DialogParams.ButtonType buttonType) {
        dialogParams.setButtonType(buttonType);
        return this;
    }

    public CommonDialog setTitleButtonClickListener(DialogParams.ITitleButtonClickListener listener) {
        dialogParams.setTitleButtonClickListener(listener);
        return this;
    }

    public CommonDialog setConfirmClickListener(DialogParams.IConfirmClickListener listener) {
        dialogParams.setConfirmClickListener(listener);
        return this;
    }

    public CommonDialog setCancelClickListener(DialogParams.ICancelClickListener listener) {
        dialogParams.setCancelClickListener(listener);
        return this;
    }

    @Override
    public void show() {
        // super.show() must come first: on the first show it creates the dialog, running onCreate
        // and initView, so refreshView never touches unbound views.
        super.show();

        refreshView();
    }

    /**
     * 刷新弹框控件状态
     */
    private void refreshView() {
        // title：弹框标题
        tvTitle.setText(dialogParams.getTitle());
        // titleButton：标题按钮
        if (dialogParams.getTitleButtonSize() <= 0) {
            // getDimension already returns pixels, which matches the COMPLEX_UNIT_PX used when the
            // size is applied.
            dialogParams.setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_face_recognition_text_size_small")));
        }
        // Only a non-negative int is replaced by cyan. An opaque ARGB color such as 0xFF000000 is
        // negative as an int and is kept, while 0 or any color with alpha below 0x80 becomes cyan.
        if (dialogParams.getTitleButtonColor() >= 0) {
            dialogParams.setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(getContext(), "sq_h5_sdk_face_recognition_color_cyan")));
        }
        // An empty or null title-button text hides the button entirely.
        tvTitleButton.setVisibility((TextUtils.isEmpty(dialogParams.getTitleButtonContent())) ? View.GONE : View.VISIBLE);
        tvTitleButton.setText(dialogParams.getTitleButtonContent());
        tvTitleButton.setTextColor(dialogParams.getTitleButtonColor());
        tvTitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogParams.getTitleButtonSize());
        // The listener is read from DialogParams at click time, not when bound, and receives the
        // dialog. None of these handlers dismisses it, so the listener must call dismiss itself.
        tvTitleButton.setOnClickListener(v -> {
            if (dialogParams.getTitleButtonClickListener() != null) {
                dialogParams.getTitleButtonClickListener().onClickListener(this);
            }
        });
        // message：标题描述
        if (!TextUtils.isEmpty(dialogParams.getMessage())) {
            // A non-empty message is parsed as HTML. An empty one leaves the text view unchanged,
            // which on a repeat show keeps the earlier message.
            tvMessage.setText(Html.fromHtml(dialogParams.getMessage()));
        }
        // 确定按钮
        tvConfirm.setText(dialogParams.getConfirmContent());
        tvConfirm.setOnClickListener(v -> {
            if (dialogParams.getConfirmClickListener() != null) {
                dialogParams.getConfirmClickListener().onClickListener(this);
            }
        });
        // 取消按钮
        tvCancel.setText(dialogParams.getCancelContent());
        tvCancel.setOnClickListener(v -> {
            if (dialogParams.getCancelClickListener() != null) {
                dialogParams.getCancelClickListener().onClickListener(this);
            }
        });
        // 按钮
        if (dialogParams.getButtonType() != null) {
            if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CONFIRM) {
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
            } else if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CANCEL) {
                tvConfirm.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                // 默认两个按钮都显示
                tvConfirm.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
            }
        }
    }
}
