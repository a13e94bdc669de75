/*
 * Holds the process-wide application context and runs the one-time SDK setup. That setup prepares
 * the OAID helper, the network stack with its HTTP DNS client, URL config, user and ad info, and
 * third-party reporting. It then copies channel, ad and media values into the global `SdkInfo`
 * store. A resource-constants class registered during `init` is later read by reflection, so
 * string field names can be resolved to values at runtime. It also installs a login callback that
 * reports each init and pre-login stage of the third-party login to both AppQualityManager and the
 * monitor data report, with timing.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.model.ChannelMetaData;
import com.lanrato.h5gamessdk.model.MonitorItem;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.module.PlatformUrl;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.sdk.info.SdkInfo;
import com.galrotor.component.deviceinfo.oaid.sq.OaidManager;
import com.galrotor.component.sqhttpdns.SQHttpDns;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The instance comes from `getInstance`; `init` is expected to run before `getContext` or
 * `getResName` return useful values.
 */
public class SDKAppManager {
    private static SDKAppManager instance;

    private Application application;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Defaults to `SDK_TYPE_37` until `init` stores the `sdkType` it is given; `is37SDK` only
     * compares against 1037.
     */
    private int currentSDKType = SDK_TYPE_37;//37 63
    public static final int SDK_TYPE_63 = 1063;
    public static final int SDK_TYPE_37 = 1037;

    public boolean is37SDK(){
        return currentSDKType == SDK_TYPE_37;
    }

    private SDKAppManager(){
    }

    /**
     * Double-checked lazy creation: the unsynchronized null check skips the lock once the instance
     * exists.
     */
    public static SDKAppManager getInstance(){
        if(instance == null){
            synchronized (SDKAppManager.class){
                if(instance == null){
                    instance = new SDKAppManager();
                }
            }
        }
        return instance;
    }


    /**
     * `resConstantClass` must be non-null, because its name is read below. Both `application` and
     * `context` start as the Application, but `setContext` can later replace only `context`.
     */
    public void init(final Application application, int sdkType,PlatformUrl url, Class<?> resConstantClass) {
        this.application = application;
        this.context = application;
        OaidManager.init(application);
        currentSDKType = sdkType;


        // 网络库功能
        NetworkUtils.getInstance().initCookieJar(application);
        // NetworkUtils 注入 okhttpClient
        NetworkUtils.getInstance().initBuilder(SQHttpDns.getInstance().initOkHttpClient());
        // The cookie jar and the OkHttp client built by SQHttpDns are handed to NetworkUtils
        // before its `init`, so the set-up instance uses them.
        NetworkUtils.getInstance().init();

        // url 管理器
        UrlManager.install(url);
        // 设置资源类
        SDKAppManager.getInstance().setResClazzName(resConstantClass.getName());

        //基础实例化对象，初始化base信息(广告信息)
        UserInformation userInformation = UserInformation.getInstance();
        // Base info and ad config must be loaded here, because the `sdkInfo.set` calls below read
        // the referer, activation and ad fields from this object.
        userInformation.initBaseInfo(application);
        //初始化广告配置信息
        userInformation.initAdConfig(application);

        ThirdDataReportManager thirdDataReportManager = ThirdDataReportManager.getInstance();
        // Initialised before the media values are read below, since reporter type, app id, name
        // and key come from it.
        thirdDataReportManager.init(application);


        //sdk 构建时信息保存。
        SdkInfo sdkInfo = SdkInfo.INSTANCE;
        sdkInfo.set("sq_sdk_version", "4.9.0");
        //网络库保存 guid
        sdkInfo.set("sq_guid", DataReportManager.getInstance().getGUID());
        //渠道信息保存
        sdkInfo.set("sq_activation_code", userInformation.getData_activation_code());
        sdkInfo.set("referer", userInformation.getData_referer());
        sdkInfo.set("referer_type", userInformation.getData_referer_type());
        sdkInfo.set("referer_param", userInformation.getData_referer_param());
        sdkInfo.set("ad_param", userInformation.getData_adparam());
        sdkInfo.set("ad_type", userInformation.getData_adtype());
        sdkInfo.set("ad_bid", userInformation.getData_adbid());
        //媒体信息保存
        sdkInfo.set("media_id", "" + thirdDataReportManager.getReporterType());
        // A non-positive app id is stored as an empty string; for example, 0 gives "" and 12 gives
        // "12".
        sdkInfo.set("media_app_id", thirdDataReportManager.getAppId() <= 0 ? "" :
                "" + thirdDataReportManager.getAppId());
        sdkInfo.set("media_app_name", thirdDataReportManager.getAppName());
        sdkInfo.set("media_app_key", thirdDataReportManager.getAppKey());
        //媒体渠道
        String channelId = "";
        // If reading the channel throws, `channelId` stays "" and that empty value is still stored
        // as `media_channel_id`.
        try {
            channelId = ChannelMetaData.getChannel(application, "" + thirdDataReportManager.getReporterType());
        } catch (Throwable t) {
            Logger.w("KEY_CHANNEL_ID read exception, set NULL!");
            t.printStackTrace();
        }
        sdkInfo.set("media_channel_id", channelId);
    }

    private Class<?> mClazz;
    private String mResClazzName;

    /**
     * 设置资源类
     *
     * @param className 类全路径
     */
    public void setResClazzName(String className) {
        mResClazzName = className;
    }

    /**
     * 获取资源类中静态字段的值
     *
     * @param fieldName 资源名字
     * @return 字段值的字符串形式，失败时为空串
     */
    public String getResName(String fieldName) {
        return getResName(mResClazzName, fieldName);
    }

    /**
     * Returns "" when either name is empty or when any lookup step throws, so callers never get
     * null back.
     */
    private String getResName(String clazzPackageName, String fieldName) {
        if (TextUtils.isEmpty(clazzPackageName) || TextUtils.isEmpty(fieldName)) {
            return "";
        }
        try {
            // The class is loaded once and cached in `mClazz`; later lookups reuse that cached
            // class.
            if (this.mClazz == null) {
                this.mClazz = Class.forName(clazzPackageName);
            }
            Field field = this.mClazz.getDeclaredField(fieldName.trim());
            // Passing null as the target only works for static fields; an instance field or an
            // inaccessible one throws here and falls through to the "" result.
            Object resObj = field.get(null);
            // `String.valueOf` turns a null field value into the text "null" rather than "".
            return String.valueOf(resObj);
        } catch (Exception e) {
            Log.e(Logger.TAG, "getResValue fail, fieldName:" + fieldName);
            return "";
        }
    }

    /**
     * 设置第三方登录（闪验）回调
     */
    public void initThirdLoginCallback(final Application application) {
        // Replaces the login manager's callback with one that reports every init and pre-login
        // stage to both AppQualityManager and the monitor data report.
        ThirdLoginManager.getInstance().setThirdLoginCallBack(new ThirdLoginManager.ThirdLoginCallBackAdapter() {
            // One monitor item per flow is shared across the callbacks below, so start and end
            // times recorded on the same object measure that stage's duration.
            final MonitorItem initMonitorItem = new MonitorItem();
            final MonitorItem preLoginMonitorItem = new MonitorItem();

            @Override
            public void onInitStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitStart");
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT);
                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_START");
                // Starting the item here is what later result reports measure against; a result
                // callback without a prior start reports an item that was never started.
                initMonitorItem.start();
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);
            }

            @Override
            public void onInitSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitSuccess");
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT_SUCCESS);
                //上报初始化结束
                initMonitorItem.end();
                // The same item that `onInitStart` started was just ended, so the RESULT report
                // carries the elapsed time plus the outcome.
                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_RESULT");
                initMonitorItem.setResult("success");
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);
            }

            @Override
            public void onInitFailure(int code, String msg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onInitFailure:code=" + code + ",msg=" + msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", code + "");
                extra.put("msg", msg + "");
                // Code and message go in as strings; a null `msg` becomes the text "null" through
                // the string concatenation.
                AppQualityManager.report(AppQualityEvent.SHANYAN_INIT_FAILED, extra);
                //上报初始化结束
                initMonitorItem.end();
                initMonitorItem.setBizId("SHANYAN_LOGIN");
                initMonitorItem.setStep("SHANYAN_INIT_RESULT");
                initMonitorItem.setResult("fail");
                // Log info joins code and message with a pipe; for example, code 1001 and message
                // "timeout" give "1001|timeout".
                initMonitorItem.setLogInfo(code + "|" + msg);
                DataReportManager.getInstance().monitorDataReport(application, initMonitorItem);
            }

            @Override
            public void onPreloginStart() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginStart");
                AppQualityManager.report(AppQualityEvent.SHANYAN_PRELOAD_PHONE_NUMBER);
                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_START");
                // Mirrors the init flow, but on the separate pre-login item so both flows can be
                // timed independently.
                preLoginMonitorItem.start();
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

            @Override
            public void onPreloginSuccess() {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginSuccess");
                AppQualityManager.report(AppQualityEvent.SHANYAN_PRELOAD_PHONE_NUMBER_SUCCESS);
                //上报预登录结束
                preLoginMonitorItem.end();
                // Records the pre-login result on the item started in `onPreloginStart`, after it
                // was ended above.
                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_RESULT");
                preLoginMonitorItem.setResult("success");
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

            @Override
            public void onPreloginFailure(int code, String errMsg) {
                Logger.i(Logger.TAG, "ThirdLoginManager.onPreloginFailure:code=" + code + ",msg=" + errMsg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", code + "");
                extra.put("msg", errMsg + "");
                // The failure is reported under the `SHANYAN_PREPARE_PHONE_NUMBER_FAILED` event
                // with the code and message as extras.
                AppQualityManager.report(AppQualityEvent.SHANYAN_PREPARE_PHONE_NUMBER_FAILED, extra);
                //上报预登录结束
                preLoginMonitorItem.end();
                preLoginMonitorItem.setBizId("SHANYAN_LOGIN");
                preLoginMonitorItem.setStep("SHANYAN_PRELOGIN_RESULT");
                preLoginMonitorItem.setResult("fail");
                // Same "code|message" format as the init failure, so both flows' log info can be
                // parsed alike.
                preLoginMonitorItem.setLogInfo(code + "|" + errMsg);
                DataReportManager.getInstance().monitorDataReport(application, preLoginMonitorItem);
            }

        });
    }
}
