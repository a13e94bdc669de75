/*
 * Shows the outcome of a face-recognition attempt and turns the user's choice into an activity
 * result for whoever started it. onCreate reads a result code and an optional message from the
 * launching intent, binds the views, then picks one of three layouts: success (1), failure (101)
 * or any other code. Each finishing button reports a quality event, sets its own result code
 * (retry 1001, back to game 1002, exit account 1003) and finishes. The contact-service link only
 * hands off to the manager's callback and leaves the screen open. With system Back disabled, those
 * buttons are the only way off this screen.
 */
package com.cynono.face.recognition.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.galrotor.base.common.util.ResourceUtils;

import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_BACK_GAME;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_EXIT_ACCOUNT;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_FAIL;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_RETRY;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_SUCCESS;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_KEY_CODE;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_KEY_MESSAGE;

/**
 * @desc 人脸识别结果UI界面
 **/
public class RecognitionResultActivity extends FragmentActivity {

    private final String TAG = RecognitionResultActivity.class.getSimpleName();

    /**
     * Stays 0 when there is no intent and becomes -1 when the extra is missing; both values fall
     * to the "other" layout in refreshResult.
     */
    private int recognitionResultCode;
    /**
     * Optional caller text; when null or empty, each layout substitutes its own string resource.
     */
    private String recognitionResultMessage;
    private ImageView ivIcon;
    private TextView tvMessage;
    private LinearLayout llFailed;
    private Button btnRetry, btnBackGame, btnExitAccount;
    private TextView tvContactService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the one ResourceUtils builds, so resources and layouts
        // this activity loads resolve against that configuration instead of newBase's own.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_result"));

        // Order matters. initData must run before refreshResult, which branches on the code it
        // reads. initView must also run before it, because every branch writes to the bound views.
        // setContentView comes first so the lookups find anything.
        initData();
        initView();
        refreshResult();
    }

    private void initData() {
        // Reported before the intent is read, so the event is recorded even when the intent is
        // absent.
        AppQualityManager.report(AppQualityEvent.RECOGNITION_RESULT_UI_ENTERED);
        // 获取人脸识别结果
        if (null != getIntent()) {
            recognitionResultCode = getIntent().getIntExtra(RECOGNITION_RESULT_KEY_CODE, -1);
            recognitionResultMessage = getIntent().getStringExtra(RECOGNITION_RESULT_KEY_MESSAGE);
        }else{
            // Without an intent nothing is read: the code keeps its default 0 and the message
            // stays null, so the screen later shows the "other" layout with its default text.
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,"0");
        }
        Logger.i(TAG, "initData()," +
                "人脸识别结果初始化，recognitionResultCode=" + recognitionResultCode + ",recognitionResultMessage=" + recognitionResultMessage);
    }

    private void initView() {
        // Views are looked up by resource name through ResourceMan, so these names must match the
        // ids in the sq_h5_sdk_activity_recognition_result layout.
        ivIcon = findViewById(ResourceMan.getResourceId(this, "iv_recognition_result_icon"));
        tvMessage = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_message"));

        llFailed = findViewById(ResourceMan.getResourceId(this, "ll_recognition_result_failed"));
        btnRetry = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_retry"));
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppQualityManager.report(AppQualityEvent.RECOGNITION_RESULT_UI_RETRY_CLICKED);
                // 重试，传递：RECOGNITION_RESULT_CODE_RETRY
                RecognitionResultActivity.this.setResult(RECOGNITION_RESULT_CODE_RETRY);
                // The code set just before reaches the caller only once finish runs; the caller
                // tells the three buttons apart by 1001, 1002 and 1003.
                RecognitionResultActivity.this.finish();
            }
        });
        btnBackGame = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_back_game"));
        btnBackGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppQualityManager.report(AppQualityEvent.RECOGNITION_RESULT_UI_BACK_CLICKED);
                // 返回游戏，传递：RECOGNITION_RESULT_CODE_BACK_GAME
                RecognitionResultActivity.this.setResult(RECOGNITION_RESULT_CODE_BACK_GAME);
                RecognitionResultActivity.this.finish();
            }
        });
        btnExitAccount = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_exit_account"));
        btnExitAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppQualityManager.report(AppQualityEvent.RECOGNITION_RESULT_UI_EXIT_ACCOUNT_CLICKED);
                // 退出账号，传递：RECOGNITION_RESULT_CODE_EXIT_ACCOUNT
                RecognitionResultActivity.this.setResult(RECOGNITION_RESULT_CODE_EXIT_ACCOUNT);
                RecognitionResultActivity.this.finish();
            }
        });
        tvContactService = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_contact_service"));
        tvContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three handlers, this one neither sets a result nor finishes, so
                // this screen stays open behind the service flow.
                AppQualityManager.report(AppQualityEvent.RECOGNITION_RESULT_UI_SERVICE_CLICKED);
                //SDK进入客服
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(RecognitionResultActivity.this);
            }
        });
    }

    private void refreshResult() {
        // Only 1 and 101 have their own layouts. Every other value, including -1, 0 and the codes
        // 102 to 105, falls through to recognitionOther; for example, 104 shows the time-out icon
        // with only the retry button.
        if (RECOGNITION_RESULT_CODE_SUCCESS == recognitionResultCode) {
            recognitionSuccess();
        } else if (RECOGNITION_RESULT_CODE_FAIL == recognitionResultCode) {
            // 人脸识别失败，传递：RECOGNITION_RESULT_CODE_FAIL，101
            recognitionFail();
        } else {
            // 人脸识别超时或者阿里接口调用失败，传递：RECOGNITION_RESULT_CODE_NETWORK_ERROR，104，105
            recognitionOther();
        }
    }

    private void recognitionSuccess() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_success"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_success")));
        tvMessage.setText(recognitionResultMessage);

        // Success leaves only the back-to-game button, so 1002 is the only result this state can
        // return. The contact link is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnBackGame.setVisibility(View.VISIBLE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.INVISIBLE);
    }

    private void recognitionFail() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_failed")));
        tvMessage.setText(recognitionResultMessage);

        // Failure shows the failure panel plus retry and exit account, so this state can return
        // 1001 or 1003, and the contact link stays usable.
        llFailed.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.VISIBLE);
        tvContactService.setVisibility(View.VISIBLE);
    }

    private void recognitionOther() {
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_network_certify_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_time_out")));
        tvMessage.setText(recognitionResultMessage);

        // Other codes hide the failure panel and the exit button, leaving retry (1001) as the only
        // way out, with the contact link still shown.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.VISIBLE);
    }

    /**
     * 禁用系统返回
     */
    @Override
    public void onBackPressed() {
    }
}
