/*
 * Mutable holder of CommonDialog settings: texts, the look of the title button, which bottom
 * buttons to show, and three click callbacks. The getters and setters do no checks, so unset
 * fields stay null, or 0 for the numbers. Each listener receives the dialog itself so the handler
 * can dismiss or change it.
 */
package com.cynono.face.recognition.dialog;

/**
 * @desc 公共弹框数据：CommonDialog 的内容、按钮类型与点击回调，在 show() 时写到控件上
 **/
public class DialogParams {

    /**
     * 底部按钮的显示方式
     */
    public enum ButtonType {
        ONLY_CONFIRM, ONLY_CANCEL, BOTH
    }

    /**
     * 标题按钮点击回调
     */
    public interface ITitleButtonClickListener {
        /**
         * The clicked dialog is passed in so the handler can close it without keeping its own
         * reference.
         */
        void onClickListener(CommonDialog dialog);
    }

    /**
     * 确定按钮点击回调
     */
    public interface IConfirmClickListener {
        /**
         * A separate interface per button, even with identical shape, keeps a listener from being
         * set on the wrong button by type.
         */
        void onClickListener(CommonDialog dialog);
    }

    /**
     * 取消按钮点击回调
     */
    public interface ICancelClickListener {
        /**
         * Receives the dialog for the same reason as the other two listeners.
         */
        void onClickListener(CommonDialog dialog);
    }

    private String title;
    private String titleButtonContent;
    // 0 means unset: CommonDialog then takes its default size and colour
    private float titleButtonSize;
    /**
     * Uses the same 0-means-unset rule as the size, so a colour int of 0 cannot be chosen on
     * purpose.
     */
    private int titleButtonColor;
    private String message;
    private String confirmContent;
    private String cancelContent;
    /**
     * Starts null until set.
     */
    private ButtonType buttonType;
    /**
     * Each listener is optional and stays null when not set.
     */
    private ITitleButtonClickListener titleButtonClickListener;
    private IConfirmClickListener confirmClickListener;
    private ICancelClickListener cancelClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleButtonContent() {
        return titleButtonContent;
    }

    public void setTitleButtonContent(String titleButtonContent) {
        this.titleButtonContent = titleButtonContent;
    }

    public float getTitleButtonSize() {
        return titleButtonSize;
    }

    public void setTitleButtonSize(float titleButtonSize) {
        this.titleButtonSize = titleButtonSize;
    }

    public int getTitleButtonColor() {
        return titleButtonColor;
    }

    public void setTitleButtonColor(int titleButtonColor) {
        this.titleButtonColor = titleButtonColor;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public ITitleButtonClickListener getTitleButtonClickListener() {
        return titleButtonClickListener;
    }

    public void setTitleButtonClickListener(ITitleButtonClickListener titleButtonClickListener) {
        this.titleButtonClickListener = titleButtonClickListener;
    }

    public IConfirmClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(IConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public ICancelClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(ICancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
}
