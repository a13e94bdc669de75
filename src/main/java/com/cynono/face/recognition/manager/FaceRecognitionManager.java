/*
 * Shows the face-verification dialogs for a game SDK and turns the player's button choices into a
 * verification launch, a logout or a help lookup. A single shared instance keeps one dialog per
 * purpose and reuses it for as long as the same activity is passed in. The start and confirm
 * buttons report through the host callback and AppQualityManager, then start
 * RecognitionMainActivity with the account, name, ID card and verification type as extras. The
 * host registers an IFaceRecognitionCallback before showing anything, because the service and
 * exit-game buttons call it without checking. Every dialog is built from resource names resolved
 * at runtime through ResourceMan.
 */
package com.cynono.face.recognition.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.component.deviceinfo.DeviceInfo;

import static com.cynono.face.recognition.activity.RecognitionMainActivity.RECOGNITION_TYPE_ANTI_BRUSH;
import static com.cynono.face.recognition.activity.RecognitionMainActivity.RECOGNITION_TYPE_INSPECTION;

/**
 * 人脸识别弹框展示及交互响应
 */
public class FaceRecognitionManager {
    /**
     * Lazily created shared instance; every dialog field and the cached help text live on it, so
     * all callers see the same dialogs and the same text.
     */
    private static FaceRecognitionManager instance;

    private CommonDialog recognitionDelayDialog;     //中断验证提示弹窗
    private CommonDialog recognitionDialog;          //识别弹窗
    private CommonDialog accountErrorDialog;         //未成年人破账号弹窗
    private CommonDialog exitDialog;                 //主动退出弹窗
    private CommonDialog serviceCloseDialog;         //人脸信息服务器关闭弹窗
    private CommonDialog helpDialog;                 //帮助信息弹窗

    /**
     * Holds help text that was fetched successfully, so later help clicks skip the request; it
     * stays null or empty until a fetch succeeds.
     */
    private String helpContent;                      //帮助信息content

    /**
     * Host hooks for logout, customer service, reporting and the server requests; stays null until
     * setFaceRecognitionCallback is called.
     */
    private IFaceRecognitionCallback faceRecognitionCallback;

    /**
     * The shown code only stores and returns this flag, so other code decides when a verification
     * is in progress.
     */
    private boolean isFaceVerifyProcessing = false;

    private FaceRecognitionManager() {

    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two managers.
     */
    public static FaceRecognitionManager getInstance() {
        if (instance == null) {
            synchronized (FaceRecognitionManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionManager();
                }
            }
        }
        return instance;
    }

    public void setFaceVerifyProcessing(boolean faceVerifyProcessing) {
        isFaceVerifyProcessing = faceVerifyProcessing;
    }

    public boolean isFaceVerifyProcessing() {
        return isFaceVerifyProcessing;
    }

    /**
     * 展示是否中断验证的提示弹窗
     * @param context
     */
    public void showRecognitionDelayDialog(Context context) {
        // The interrupt reminder and the recognition prompt replace each other, so showing one
        // hides the other; showRecognitionDialog does the reverse below.
        if (recognitionDialog != null) {
            recognitionDialog.dismiss();
        }
        // Each dialog is built once for the activity passed in and reused while that activity is
        // the one passed. Later calls only reset its text and listeners, so the listeners always capture the latest
        // context and arguments.
        if (recognitionDelayDialog == null || recognitionDelayDialog.getOwnerActivity() != context) {
            recognitionDelayDialog = new CommonDialog(context);
        }
        recognitionDelayDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_help")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_interrupt_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(dialog -> {
                    handleHelpDialog(context);
                })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                                "sq_h5_sdk_face_recognition_dialog_know")))
                .setCancelClickListener(dialog -> {
                    // Closes the reminder only; the player is left without a visible prompt until
                    // showRecognitionDialog is called again.
                    recognitionDelayDialog.dismiss();
                })
                .show();
    }

    /**
     * 展示人脸识别提示弹窗
     * @param context
     * @param account
     * @param userName
     * @param userIdCard
     */
    public void showRecognitionDialog(Context context, String account, String userName, String userIdCard) {

        // On an x86 device the unsupported-CPU dialog is shown instead; nothing is launched and
        // RECOGNITION_DIALOG_SHOWN is not reported.
        if (isX86CPU()) {
            showUnSupportCPUTipsDialog(context);
            return;
        }

        if (recognitionDelayDialog != null) {
            recognitionDelayDialog.dismiss();
        }
        // A new dialog is created only when none exists or it belongs to another activity;
        // otherwise the same one is refilled below.
        if (recognitionDialog == null || recognitionDialog.getOwnerActivity() != context) {
            recognitionDialog = new CommonDialog(context);
        }
        recognitionDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_help")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_recognition_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(dialog -> {
                    handleHelpDialog(context);
                })
                .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context,
                                "sq_h5_sdk_face_recognition_dialog_start")))
                .setConfirmClickListener(dialog -> {
                    // Order on confirm: close the prompt, report dataReport(1, INSPECTION) if a
                    // callback is set, log the confirm event, then start the verification screen.
                    recognitionDialog.dismiss();
                    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, RECOGNITION_TYPE_INSPECTION);
                    }
                    AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_CONFIRM_TO_VERIFY);
                        // INSPECTION is passed as the type extra, and the account-error path
                        // passes ANTI_BRUSH instead, so the launched activity can tell the two
                        // flows apart.
                        launchRecognition(context, account, userName, userIdCard, RECOGNITION_TYPE_INSPECTION);
                })
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_suspend")))
                .setCancelClickListener(dialog -> {
                    // The prompt is dismissed, not discarded, so the exit dialog's "think again"
                    // button can show it again.
                    recognitionDialog.dismiss();
                    showExitDialog(context);
                }).show();

        // Reported on each call, including when an existing dialog is only refilled and shown
        // again.
        AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_SHOWN);
    }

    /**
     * 展示未成年人破账号弹窗
     * @param context
     * @param account
     * @param userName
     * @param userIdCard
     */
    public void showAccountErrorDialog(Context context, String account, String userName, String userIdCard) {

        // Same x86 guard as the recognition prompt, so this flow also never reaches
        // launchRecognition on such devices.
        if (isX86CPU()) {
            showUnSupportCPUTipsDialog(context);
            return;
        }

        // Dismissing first closes any copy still on screen, whether it is then rebuilt for a new
        // activity or refilled and shown again.
        if (accountErrorDialog != null) {
            accountErrorDialog.dismiss();
        }
        if (accountErrorDialog == null || accountErrorDialog.getOwnerActivity() != context) {
            accountErrorDialog = new CommonDialog(context);
        }
        accountErrorDialog.setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_service")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_error_remind")))
                .setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(context,
                        "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(context,
                        "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(dialog -> {
                    // Opens the host's customer-service path; this depends on a callback having
                    // been registered.
                    getInstance().getFaceRecognitionCallback().serviceClick(context);
                })
                .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context,
                                "sq_h5_sdk_face_recognition_confirm")))
                .setConfirmClickListener(dialog -> {
                    // Same confirm order as the recognition prompt, but the report and the launch
                    // use ANTI_BRUSH.
                    accountErrorDialog.dismiss();
                    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, RECOGNITION_TYPE_ANTI_BRUSH);
                    }
                    AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_CONFIRM_TO_VERIFY);
                        launchRecognition(context, account, userName, userIdCard, RECOGNITION_TYPE_ANTI_BRUSH);
                })
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                                "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(dialog -> {
                    // Exit-game hands straight to the host's logout, with no confirmation step.
                    accountErrorDialog.dismiss();
                    getInstance().getFaceRecognitionCallback().logoutClick();
                }).show();

        AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_SHOWN);
    }

    /**
     * 用户点击退出弹窗
     * @param context
     */
    public void showExitDialog(Context context) {
        // Reached from the prompt's suspend button; the recognition prompt stays stored so it can
        // come back.
        if (exitDialog == null || exitDialog.getOwnerActivity() != context) {
            exitDialog = new CommonDialog(context);
        }
        exitDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_exit_enquire")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_exit_message")))
                .setCancelType(false)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_think_again")))
                .setCancelClickListener(dialog -> {
                    exitDialog.dismiss();
                    // Shows the prompt exactly as last configured, so its buttons still use the
                    // context and user data from that call.
                    if (recognitionDialog != null) {
                        recognitionDialog.show();
                    }
                }).setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_confirm")))
                .setConfirmClickListener(dialog -> {
                    exitDialog.dismiss();
                    // The exit event is logged first; logout is then requested only if a callback
                    // is set.
                    AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_EXITED);
                    if (getInstance().getFaceRecognitionCallback() != null) {
                        getInstance().getFaceRecognitionCallback().logoutClick();
                    }
                })
                .show();
    }

    /**
     * 展示人脸识别服务关闭弹窗
     * @param context
     */
    public void showServiceCloseDialog(Context context) {
        // Like the account-error dialog: any visible copy is closed before it is rebuilt or
        // refilled.
        if (serviceCloseDialog != null) {
            serviceCloseDialog.dismiss();
        }
        if (serviceCloseDialog == null || serviceCloseDialog.getOwnerActivity() != context) {
            serviceCloseDialog = new CommonDialog(context);
        }
        serviceCloseDialog.setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_service")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_service_close_remind")))
                .setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(context,
                        "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(context,
                        "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(dialog -> {
                    // Service button, as on the account-error dialog; depends on a registered
                    // callback.
                    getInstance().getFaceRecognitionCallback().serviceClick(context);
                })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(dialog -> {
                    serviceCloseDialog.dismiss();
                    // The only way out of this dialog is the exit-game button, which asks the host
                    // to log out.
                    getInstance().getFaceRecognitionCallback().logoutClick();
                }).show();

        AppQualityManager.report(AppQualityEvent.RECOGNITION_DIALOG_SHOWN);
    }

    /***
     * 判断 cpu 是否为 x86 支持
     */
    private boolean isX86CPU() {
        // True as soon as any ABI the device reports starts with "x86", e.g. ["x86_64", "x86"]
        // gives true and ["arm64-v8a", "armeabi-v7a"] gives false; an empty array gives false.
        String[] supportedABIs = DeviceInfo.getCPUSupportedABIs();
        for (String abi : supportedABIs) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 展示不支持 cpu 的提示弹窗
     *
     * @param context
     */
    public void showUnSupportCPUTipsDialog(Context context) {
        // Built fresh on each call and not stored, so its cancel listener dismisses through the
        // dialog argument rather than a field.
        CommonDialog tipsDialog = new CommonDialog(context);
        tipsDialog.setTitleButtonContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_service")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_unsupported_cpu")))
                .setTitleButtonColor(context.getResources().getColor(ResourceMan.getColorId(context,
                        "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(context.getResources().getDimension(ResourceMan.getDimenId(context,
                        "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(dialog -> {
                    getInstance().getFaceRecognitionCallback().serviceClick(context);
                })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(dialog -> {
                    dialog.dismiss();
                    // After dismissing, the host is asked to log out, since verification cannot
                    // run on this CPU.
                    getInstance().getFaceRecognitionCallback().logoutClick();
                }).show();
    }

    /**
     * 处理帮助信息弹窗的逻辑
     * @param context
     */
    private void handleHelpDialog(Context context) {
        // Help text is fetched once and then served from memory. A failed request shows its error
        // text once and keeps nothing, so the next click asks again. With no callback set,
        // clicking help shows nothing.
        if (TextUtils.isEmpty(helpContent)) {
            // A fresh request is made on each click until one succeeds; the dialog appears only
            // once the callback answers.
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(context, new ICallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        // Stored before showing because showHelpDialog reads the field, not an
                        // argument.
                        helpContent = content;
                        showHelpDialog(context);
                    }

                    @Override
                    public void onFail(String error) {
                        // The error text is placed in the field only so that showHelpDialog
                        // displays it.
                        helpContent = error;
                        showHelpDialog(context);
                        // Cleared after showing so the error is never cached as help text.
                        helpContent = null;
                    }
                });
            }
        } else {
            showHelpDialog(context);
        }
    }

    /**
     * 展示帮助信息弹窗
     * @param context
     */
    private void showHelpDialog(Context context) {
        // Reused within one activity like the other dialogs; only the title, message and button
        // are reset each time.
        if (helpDialog == null || helpDialog.getOwnerActivity() != context) {
            helpDialog = new CommonDialog(context);
        }
        // The message is whatever helpContent holds at show time, either the fetched text or the
        // error text of the request that just failed.
        helpDialog.setTitle(context.getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_common_question_title")))
                .setMessage(helpContent)
                .setCancelType(false)
                .setConfirmContent(context.getString(ResourceMan.getStringId(context,
                        "sq_h5_sdk_face_recognition_dialog_know")))
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setConfirmClickListener(dialog -> {
                    // Only closes the help dialog; the dialog that opened it stays as it was.
                    dialog.dismiss();
                }).show();

    }

    /**
     * 启动人脸识别主界面
     * @param account
     * @param userName
     * @param userIdCard
     */
    private void launchRecognition(Context context, String account, String userName, String userIdCard, String type) {
        // The extra keys are plain strings, so RecognitionMainActivity has to read the same keys;
        // no FLAG_ACTIVITY_NEW_TASK is added, so the context passed in is expected to be an
        // activity.
        Intent faceIntent = new Intent(context, RecognitionMainActivity.class);
        faceIntent.putExtra("USER_ACCOUNT_KEY", account);
        faceIntent.putExtra("USER_NAME_KEY", userName);
        faceIntent.putExtra("USER_ID_CARD_KEY", userIdCard);
        faceIntent.putExtra("RECOGNITION_TYPE_KEY", type);
        context.startActivity(faceIntent);
    }

    /**
     * Replaces any earlier callback; listeners already attached to dialogs look it up when
     * clicked, so they pick up the new one.
     */
    public void setFaceRecognitionCallback(IFaceRecognitionCallback faceRecognitionCallback) {
        this.faceRecognitionCallback = faceRecognitionCallback;
    }

    public IFaceRecognitionCallback getFaceRecognitionCallback() {
        return faceRecognitionCallback;
    }

    /**
     * 权限回调接口，当权限准备好时通知调用者
     */
    private interface OnPermissionReadyCallback {
        /**
         * Single notification method for this private interface.
         */
        void onPermissionReady();
    }

    /**
     * 人脸识别回调接口
     */
    public interface IFaceRecognitionCallback {
        /**
         * 退出游戏点击事件
         */
        void logoutClick();

        /**
         * 客服点击事件
         * @param context
         */
        void serviceClick(Context context);

        /**
         * 从人脸识别主界面返回事件
         */
        void recognitionBack();

        /**
         * 人脸识别上报接口
         * @param type
         * @param recognitionType
         */
        void dataReport(int type, String recognitionType);

        /**
         * 协议点击事件
         * @param agreementType
         */
        void agreementClick(int agreementType);

        /**
         * 请求帮助信息
         * @param context
         * @param callback
         */
        void requestHelp(Context context, ICallback<String> callback);

        /**
         * 请求实名认证认证 id
         * @param context
         * @param userIdCard
         * @param userName
         * @param metaInfo
         * @param callback
         */
        void requestCertifyId(Context context, String userIdCard, String userName, String metaInfo,
                              ICallback<String> callback);

        /**
         * 请求服务器提供人脸识别结果
         * @param context
         * @param userIdCard
         * @param userName
         * @param recognitionType
         * @param metaInfo
         * @param certifyId
         * @param status
         * @param callback
         */
        void requestRecognitionResult(Context context, String userIdCard, String userName, String recognitionType,
                                      String metaInfo,String certifyId, String status,
                                      ICallback<RecognitionResult> callback);
    }

}
