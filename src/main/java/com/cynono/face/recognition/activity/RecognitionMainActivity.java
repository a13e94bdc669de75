/*
 * Shows the user's account, name and ID card number from the launching intent on a portrait-only
 * screen, and runs face verification once the agreement box is ticked and start is tapped. The
 * flow goes from the camera permission to a certifyId requested through the callback held by
 * FaceRecognitionManager, then to ZIMFacade.verify, then back through the callback to query the
 * backend result, which RecognitionResultActivity displays. That screen's result code decides
 * whether this one stays for a retry, logs out through the callback and closes, or just closes.
 * Each step reports a quality event, and failures also call dataReport(0, recognitionType).
 */
package com.cynono.face.recognition.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.game.module.libs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqpermissions.SQPermissions;

import java.util.HashMap;
import java.util.Map;

import static com.cynono.face.recognition.data.IConstants.RECOGNITION_REQUEST_CODE;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_EXIT_ACCOUNT;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_FAIL;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_NETWORK_ERROR;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_RETRY;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_SUCCESS;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_STATUS_FAIL;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_STATUS_SUCCESS;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_SDK_RESULT_SUCCESS;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_SDK_RESULT_VERIFY_INTERRUPT;

public class RecognitionMainActivity extends FragmentActivity {

  /**
   * Tag for every Logger line written by this screen.
   */
  private final String TAG = RecognitionMainActivity.class.getSimpleName();

  /**
   * Intent extra keys a caller must set when starting this activity; initData reads all four.
   */
  public static final String USER_NAME_KEY = "USER_NAME_KEY";
  public static final String USER_ID_CARD_KEY = "USER_ID_CARD_KEY";
  public static final String USER_ACCOUNT_KEY = "USER_ACCOUNT_KEY";
  public static final String RECOGNITION_TYPE_KEY = "RECOGNITION_TYPE_KEY";
  /**
   * Allowed values for recognitionType, which is passed unchanged to requestRecognitionResult and
   * dataReport.
   */
  public static final String RECOGNITION_TYPE_INSPECTION = "0";
  public static final String RECOGNITION_TYPE_ANTI_BRUSH = "1";

  private String userName; // 用户名称
  private String userIdCard; // 用户身份证号
  private String userAccount; // 用户账号
  /**
   * The default only holds if there is no intent; with an intent but no extra, initData sets this
   * to null.
   */
  private String recognitionType = RECOGNITION_TYPE_INSPECTION; // 人脸识别类型

  private ImageView ivBack;
  private TextView tvHint;
  private TextView tvName;
  private TextView tvIdCard;
  private TextView tvHelp;
  private CheckBox cbAgree;
  private Button btnStart;

  /**
   * Help text cached after the first request; while it is null or empty, a tap on help asks the
   * callback again.
   */
  private String helpContent; // 帮助内容
  /**
   * Created on the first show and reused afterwards, so repeated taps do not build new dialogs.
   */
  private CommonDialog helpDialog; // 帮助类型Dialog

  @Override
  protected void attachBaseContext(Context context) {
    // Swaps in the context built by ResourceUtils before any resource is read, so the layout
    // inflated in onCreate already uses it.
    super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(context));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 仅允许竖屏
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The layout is resolved by name at runtime, so this string must match the layout resource's
    // name exactly.
    setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_main"));
    // initData must run first, because initView reads userAccount, userName and userIdCard.
    initData();
    initView();
  }

  private void initData() {
    if (getIntent() != null) {
      userName = getIntent().getStringExtra(USER_NAME_KEY);
      userIdCard = getIntent().getStringExtra(USER_ID_CARD_KEY);
      userAccount = getIntent().getStringExtra(USER_ACCOUNT_KEY);
      // getStringExtra returns null for a missing extra, so an absent type replaces the inspection
      // default with null.
      recognitionType = getIntent().getStringExtra(RECOGNITION_TYPE_KEY);
    } else {
      // With no intent there is nothing to verify, so this path is only reported as a failure and
      // the fields stay null.
      if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
        // 打点：（主界面出现失败callback）
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
      }
    }

    // initView calls indexOf and length on userAccount, so it must not be null; an empty account
    // gives an empty colored span.
    if (userAccount == null) {
      userAccount = "";
    }

    // 打点：（主界面）
    AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_ENTERED);

    try {
      // The SDK install has to happen before getMetaInfos and ZIMFacadeBuilder.create in
      // initRecognition; a failure is reported, but the screen still opens.
      ZIMFacade.install(this);
    } catch (Exception e) {
      e.printStackTrace();
      Map<String, String> maps = new HashMap<>();
      maps.put("msg", e.getMessage());
      // 打点：（主界面，阿里安装SDK异常）
      AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_ALI_INSTALL_ERROR, maps);
      if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
        // 打点：（主界面出现失败callback）
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
      }
    }
  }

  private void initView() {
    ivBack = findViewById(ResourceMan.getResourceId(this, "iv_recognition_title_back"));
    ivBack.setOnClickListener(v -> {
      // The activity closes whether or not a callback is registered, but the back event is only
      // reported and forwarded when one exists.
      finish();
      if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
        // 打点：（主界面，点击返回）
        AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_BACK_CLICKED);
        // 【回调】返回
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
      }
    });

    tvHint = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_hint"));
    String hintContent =
        getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_start_hint"), userAccount);
    SpannableStringBuilder spanStr = new SpannableStringBuilder(hintContent);
    // The account is found inside the formatted text, e.g. hint "Account abc123 needs
    // verification" gives startIndex 8 and colors characters 8 to 14; the resource must contain
    // the account, since setSpan rejects a -1 start.
    int startIndex = hintContent.indexOf(userAccount);
    spanStr.setSpan(
        new ForegroundColorSpan(getResources()
            .getColor(ResourceMan.getColorId(this, "sq_h5_sdk_face_recognition_color_cyan"))),
        startIndex, startIndex + userAccount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    tvHint.setText(spanStr);

    tvName = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_name"));
    tvName.setText(userName);

    tvIdCard = findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_id"));
    tvIdCard.setText(userIdCard);

    tvHelp = findViewById(ResourceMan.getResourceId(this, "tv_recognition_title_help"));
    tvHelp.setOnClickListener(v -> handleHelpDialog());

    cbAgree = findViewById(ResourceMan.getResourceId(this, "cb_recognition_main_agree"));

    btnStart = findViewById(ResourceMan.getResourceId(this, "btn_recognition_main_start"));
    btnStart.setOnClickListener(v -> startRecognition());
  }

  // 开始人脸识别
  private void startRecognition() {
    HashMap<String, String> map = new HashMap<>();
    // The agree or disagree label is recorded before the check below, so the event is logged even
    // when the click goes no further.
    map.put("msg", cbAgree.isChecked() ?
        getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_event_agreement_agree"))
        : getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_event_agreement_disagree")));
    // 打点：（主界面，点击开始验证）
    AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_START_VERIFY_CLICKED, map);
    // Without agreement, only a toast is shown and no permission is requested.
    if (cbAgree.isChecked()) {
      // 申请摄像头权限
      SQPermissions.requestCameraPermission(RecognitionMainActivity.this,
          1, new OnPermissionRequestListener() {

            @Override
            public void onPermissionRequestResult(PermissionResult result) {
              // Only an explicit grant moves on; a denial leaves the user on this screen with a
              // hint to enable the camera in settings.
              if (result.result == PackageManager.PERMISSION_GRANTED) {
                initRecognition();
              } else {
                CommonUtils.showToast(RecognitionMainActivity.this, "请前往手机-设置中开启相机权限。");
              }
            }
          });
    } else {
      CommonUtils.showToast(RecognitionMainActivity.this,
          getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_agreement_agree")));
    }
  }

  /**
   * 人脸识别初始化操作
   */
  private void initRecognition() {
    // Both the certifyId and the result query come from the callback, so without one the start
    // click does nothing.
    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() == null) {
      return;
    }
    // The same device meta info is sent with the certifyId request and, later, with the result
    // query in handleRecognitionResult.
    final String metaInfo = ZIMFacade.getMetaInfos(this.getApplication());

    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestCertifyId(this,
        userIdCard, userName, metaInfo, new ICallback<String>() {

          @Override
          public void onSuccess(String certifyId) {
            Logger.i(TAG, "initRecognition()," + "开始人脸识别，" + "certifyId="
                + certifyId);
            // 打点：（主界面获取 certifyId 成功）
            HashMap<String, String> map = new HashMap<>();
            map.put("certifyId", certifyId);
            AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_GET_CERTIFY_ID_SUCCESS, map);
            // A fresh facade is built for each verification, once a certifyId is available.
            ZIMFacade zimFacade = ZIMFacadeBuilder.create(RecognitionMainActivity.this);
            zimFacade.verify(certifyId, false,
                response -> {
                  Logger.i(TAG, "initRecognition()," + "识别结果:"
                      + "code=" + response.code + "," + "msg=" + response.msg + ","
                      + "reason=" + response.reason + "," + "deviceToken="
                      + response.deviceToken);
                  // 打点：（主界面收到阿里返回结果）
                  Map<String, String> maps = new HashMap<>();
                  maps.put("code", response.code + "");
                  maps.put("msg", response.reason);
                  AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_GET_ALI_RESPONSE, maps);
                  // The interrupt code skips the result query and leaves the user here to try
                  // again; any other code, success or not, is checked with the backend.
                  if (response.code != RECOGNITION_SDK_RESULT_VERIFY_INTERRUPT) {
                    // 非1003状态码，说明通过阿里SDK已验证完成，此时去检测结果
                    handleRecognitionResult(metaInfo, certifyId, response.code);
                  }
                  return true;
                });
          }
          @Override
          public void onFail(String message) {
            Logger.i(TAG, "initRecognition(), " + "接口访问异常，" + "message=" + message);
            CommonUtils.showToast(RecognitionMainActivity.this, message);
            Map<String, String> maps = new HashMap<>();
            maps.put("msg", message);
            // 打点：（主界面获取 certifyId 失败）
            AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_GET_CERTIFY_ID_FAILED, maps);
            // 打点：（主界面出现失败callback）
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
          }
        });
  }

  private void handleRecognitionResult(String metaInfo, String certifyId, int responseCode) {
    // 阿里SDK结果回调Code为1000时认为成功，上传给后端时status为1；
    String status = RECOGNITION_RESULT_STATUS_FAIL;
    if (responseCode == RECOGNITION_SDK_RESULT_SUCCESS) {
      status = RECOGNITION_RESULT_STATUS_SUCCESS;
    }
    // The callback is not checked for null here, because this is only reached through
    // initRecognition, which already required it.
    FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestRecognitionResult(
        RecognitionMainActivity.this, userIdCard, userName, recognitionType,
        metaInfo, certifyId, status, new ICallback<RecognitionResult>() {
          @Override
          public void onSuccess(RecognitionResult result) {
            Logger.i(TAG, "handleRecognitionResult(),人脸识别结果查询成功，"
                + "certifyId=" + certifyId);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("code", result.getCode() + "");
            hashMap.put("msg", result.getMessage());
            AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_VERIFY_ALI_RESPONSE_SUCCESS, hashMap);
            // code 既不是 1 也不是 101 时调用失败 callback
            if (result.getCode() == RECOGNITION_RESULT_CODE_SUCCESS || result.getCode() == RECOGNITION_RESULT_CODE_FAIL) {
              // 不做操作
            } else {
              // 打点：（主界面出现失败callback）
              FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
            }

            // The result screen opens for every backend code, including the ones that also
            // triggered dataReport above.
            Intent intent = new Intent(RecognitionMainActivity.this, RecognitionResultActivity.class);
            intent.putExtra("RECOGNITION_RESULT_KEY_CODE", result.getCode());
            intent.putExtra("RECOGNITION_RESULT_KEY_MESSAGE", result.getMessage());
            // onActivityResult branches only on resultCode; the request code is not checked there.
            startActivityForResult(intent, RECOGNITION_REQUEST_CODE);
          }

          @Override
          public void onFail(String message) {
            Logger.i(TAG, "handleRecognitionResult(),人脸识别结果查询失败，"
                + "message=" + message);
            Map<String, String> maps = new HashMap<>();
            maps.put("msg", message);
            // 打点：（主界面验证失败）
            AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_VERIFY_ALI_RESPONSE_FAILED, maps);
            Intent intent = new Intent(RecognitionMainActivity.this, RecognitionResultActivity.class);
            // When the query itself fails, the network-error code stands in for a backend code, so
            // the result screen still has a code plus the failure message.
            intent.putExtra("RECOGNITION_RESULT_KEY_CODE", RECOGNITION_RESULT_CODE_NETWORK_ERROR);
            intent.putExtra("RECOGNITION_RESULT_KEY_MESSAGE", message);
            startActivityForResult(intent, RECOGNITION_REQUEST_CODE);
            // 打点：（主界面出现失败callback）
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, recognitionType);
          }
        });
  }

  @Override
  public void onBackPressed() {
    // super.onBackPressed finishes the activity first; the callback is told afterwards, and only
    // if one is registered.
    super.onBackPressed();
    // 【回调】返回
    if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
      // 打点：（主界面，点击返回键）
      AppQualityManager.report(AppQualityEvent.RECOGNITION_MAIN_UI_BACK_CLICKED);
      FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.i(TAG, "onActivityResult()：resultCode=" + resultCode);
    // Retry keeps this activity open so the user can tap start again with the same data.
    if (RECOGNITION_RESULT_CODE_RETRY == resultCode) {
      // 返回到主界面
      super.onActivityResult(requestCode, resultCode, data);
    } else if (RECOGNITION_RESULT_CODE_EXIT_ACCOUNT == resultCode) {
      // 【回调】登出
      if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
        // Logout is forwarded before closing, so the host can act while this screen is still
        // finishing.
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
      }
      finish();
    } else {
      // 返回到游戏
      finish();
    }
  }

  /**
   * 处理帮助Dialog
   */
  private void handleHelpDialog() {
    // A failure message is cached too, so after a failed request, later taps show that message
    // without asking again; without a callback nothing opens.
    if (TextUtils.isEmpty(helpContent)) {
      if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(this,
            new ICallback<String>() {

              @Override
              public void onSuccess(String content) {
                helpContent = content;
                showHelpDialog();
              }

              @Override
              public void onFail(String message) {
                helpContent = message;
                showHelpDialog();
              }
            });
      }
    } else {
      showHelpDialog();
    }
  }

  private void showHelpDialog() {
    // The dialog is reused, so title, message and buttons are set again on every show to pick up
    // the current helpContent.
    if (helpDialog == null) {
      helpDialog = new CommonDialog(this);
    }
    // A single confirm button just dismisses the dialog; no result is sent anywhere.
    helpDialog.setTitle(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_dialog_common_question_title")))
        .setMessage(helpContent)
        .setCancelType(false)
        .setConfirmContent(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_dialog_know")))
        .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
        .setConfirmClickListener(v -> helpDialog.dismiss()).show();
  }
}
