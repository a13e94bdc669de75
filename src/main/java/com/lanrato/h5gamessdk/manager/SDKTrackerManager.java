/*
 * Sends the one-time activation ("startup") report for the host activity. `init` first records
 * whether this is the first launch and its timestamp in preferences and UserInformation, then
 * triggers the report. On Android 10 and later the report waits for an asynchronous OAID result;
 * below that it uses the IMEI value instead. The request carries a JSON debug payload and an
 * `apitoken` signature built by sorting, concatenating and MD5-hashing the non-empty parameter
 * values. Each request is saved through ReportCacheManager before sending. The saved copy is
 * deleted only when the server answers with code 1, and any other result reports a failure and
 * lets the cache manager's retry timer start.
 */
package com.lanrato.h5gamessdk.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.game.module.libs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.base.permissions.PermissionsManager;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.deviceinfo.OnOaidListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SDKTrackerManager {
    private static SDKTrackerManager instance;

    private Activity mActivity;

    /**
     * The activity is kept for preference access and permission checks during reporting.
     */
    private SDKTrackerManager(Activity context){
        this.mActivity = context;
    }

    /**
     * The activity passed on the first call is kept; the argument on later calls is ignored once
     * the instance exists.
     */
    public static SDKTrackerManager getInstance(Activity context){
        if(instance == null){
            instance = new SDKTrackerManager(context);
        }
        return instance;
    }

    /**
     * First-launch data is set before the report, so `is_first` and activation time are already in
     * UserInformation when the request is built.
     */
    public void init(){

        initFirstLaunchSetting();
        // Android 10 及以上 OAID 获取需要异步处理
        reportActiveData(1);
    }

    private void initFirstLaunchSetting(){
        // Defaults to true when the key is missing, so only the very first run takes this branch.
        // It then stores false and the launch time in epoch seconds.
        if(ApplicationPrefUtils.getBoolean(mActivity,"IsFirst", true)) {
            UserInformation.getInstance().setData_is_first("1");
            ApplicationPrefUtils.setBoolean(mActivity,"IsFirst", false);
            ApplicationPrefUtils.setString(mActivity,"first_launch_time", System.currentTimeMillis() / 1000 + "");
        }else {
            UserInformation.getInstance().setData_is_first("0");
        }
        // On every launch the stored first-launch time is copied into UserInformation, or "" if it
        // was never written.
        UserInformation.getInstance().setData_activation_time(ApplicationPrefUtils.getString(mActivity,"first_launch_time", ""));
    }


    /**
     * AtomicBoolean请求标记
     */
    private final AtomicBoolean requestFlag = new AtomicBoolean();

    /**
     * 上报活跃数据
     * @param requestCount 激活接口上报次数
     */
    public void reportActiveData(final int requestCount) {
        Logger.i("请求上报激活数据:" + requestFlag);

        HashMap<String, String> extra = new HashMap<>();
        extra.put("requestCount", requestCount + "");
        extra.put("requestFlag", requestFlag + "");
        // The prepare event is reported even when the gate below rejects the call. For example,
        // the first call with 1 flips the flag and sends a request. A later call with 2 fails the
        // compare-and-set. A call with 4 fails the count check first and leaves the flag
        // untouched.
        AppQualityManager.report(AppQualityEvent.ACTIVE_REPORT_PREPARE_START, extra);

        /**
         * requestCount<=3 : 默认上报次数小于等于3次；
         * requestFlag.compareAndSet(false, true)： requestFlag原来是false设置成true,达到这个原子效果，再次进入就是true重复上报会失败
         */
        if (requestCount <= 3 && requestFlag.compareAndSet(false, true)) {
            // Android 10 (Q) and above get the OAID asynchronously; the request is only sent once
            // the listener fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.i("开始获取 OAID");
                DeviceInfo.getOAID(new OnOaidListener() {
                    @Override
                    public void onSuccess(String oaid) {
                        Logger.i("获取 OAID:" + oaid);
                        UserInformation.getInstance().setData_oaid(oaid);

                        JSONObject jsonObject = new JSONObject();
                        try{
                            // An empty OAID is still reported, but tagged ERROR with an empty
                            // result, so the server can tell a failed lookup from a real value.
                            if (!TextUtils.isEmpty(oaid)) {
                                jsonObject.put("result_type", "SUCCESS");
                                jsonObject.put("result", oaid);
                            } else {
                                jsonObject.put("result_type", "ERROR");
                                jsonObject.put("result", "");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The report is sent before the OAID is passed to ThirdDataReportManager.
                        realReportActiveData(jsonObject);
                        ThirdDataReportManager.getInstance().setOAID(oaid);
                    }
                });
            } else {
                Logger.i("Android 10 - 没有 OAID");
                JSONObject jsonObject = new JSONObject();
                try {
                    // Below Android 10 the IMEI value from UserInformation takes the OAID's place
                    // in the same `result` key, without a `result_type`.
                    jsonObject.put("result", UserInformation.getInstance().getData_imei());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                realReportActiveData(jsonObject);
            }
        }
    }

    /**
     * 实际的上报激活数据方法
     * @param extJsonObj 拓展json;通常为 OAID 信息传递;
     */
    private void realReportActiveData(final JSONObject extJsonObj) {
        Logger.i("start realReportActiveData()");

        Bundle requestBundle = new Bundle();
        requestBundle.putString("ajax", "1");
        requestBundle.putString("callback", "1");
        requestBundle.putString("retry", "1");
        // Both "retry" and its upper-case form "RETRY" are set as separate keys.
        requestBundle.putString("retry".toUpperCase(), "1");

        //组织网络库的 data 对数据请求体
        final HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle, true);
        // The `ACTION` parameter is included in the values the signature below is computed from.
        httpRequestEntity.put("ACTION", "startup");

        if (extJsonObj != null){
            try {
                extJsonObj.put("os_v", Build.VERSION.SDK_INT);
                extJsonObj.put("os_b", Build.MANUFACTURER.toUpperCase());
                boolean hasIMEIPermission = PermissionsManager.getInstance().hasPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
                extJsonObj.put("has_pms", hasIMEIPermission);
                // The startup time is in seconds and scaled to milliseconds, so `time` is the
                // milliseconds elapsed since then; for example, startup 1000 s and now 1,005,000
                // ms give 5000.
                extJsonObj.put("time", System.currentTimeMillis() - UserInformation.getInstance().getTcStartupTime() * 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String extStr = extJsonObj.toString();
            // `DEBUG_EXT` must be added before signing, because the signature covers every
            // non-excluded value present at that point.
            httpRequestEntity.put("DEBUG_EXT", extStr + "");

            /**
             * 生成与服务端一致的参数签名
             */
            String apiSign = getApiSign(httpRequestEntity);
            // `apitoken` is added only after signing, and it is on the exclude list anyway, so it
            // never feeds into its own value.
            if(!TextUtils.isEmpty(apiSign)){
                httpRequestEntity.put("apitoken", apiSign + "");
            }

            Logger.i("realReportActiveData, extStr:" + extStr);
        }

        /**
         * 本地保存 requestModel, 用于上报失败后重新上报
         */
        ReportCacheManager.getInstance().launchTimer();
        // The retry timer is launched and the start event logged before the request is built and
        // sent.
        ReportCacheManager.getInstance().qualityReportStart(AppQualityEvent.ACTIVE_REPORT_START, httpRequestEntity);

        final RequestModel requestModel = new RequestModel(UrlManager.getPlatformUrl().firstReportUrlV2(), httpRequestEntity);
        // The request is written to local storage before sending, so it survives a failure; the
        // returned file name is needed to delete it later.
        final String reportFileName = ReportCacheManager.getInstance().saveRequestModel(requestModel);

        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.i("active success!");
                //如果code为1表明正常
                if (paramObject.optInt("code") == 1) {
                    // Only a response whose `code` is 1 counts as success; the cached copy is
                    // removed only in this case.
                    ReportCacheManager.getInstance().qualityReportSuccess(AppQualityEvent.ACTIVE_REPORT_SUCCESS, httpRequestEntity);
                    //上报完活跃，删除本地缓存
                    ReportCacheManager.getInstance().deleteRequestModel(reportFileName);
                } else {
                    //head头无异常;body体出现异常
                    String message = paramObject.optString("msg");
                    // The error text is taken from `msg`, falling back to `message` when `msg` is
                    // empty.
                    if (TextUtils.isEmpty(message)) {
                        message = paramObject.optString("message");
                    }
                    ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ACTIVE_REPORT_FAILURE, httpRequestEntity, message);
                    // On a body-level failure the cached request is kept, and the cache manager
                    // decides whether to start its resend timer.
                    ReportCacheManager.getInstance().judgeTimerStart();
                }
            }

            @Override
            public void callbackError(String error, Throwable t) {
                // A transport-level error is also reported to AppQualityManager with the
                // throwable's text, in addition to the cache-manager failure handling shared with
                // the body-level case.
                AppQualityManager.report(AppQualityEvent.REPORT_ACTIVE_FAILED_COMPARE, t.toString());
                ReportCacheManager.getInstance().qualityReportFailure(AppQualityEvent.ACTIVE_REPORT_FAILURE, httpRequestEntity, error);
                ReportCacheManager.getInstance().judgeTimerStart();
            }
        };

        // The request runs asynchronously; either callback above may run after this method has
        // returned.
        DoRequestUtils.doRequest(dataCallback, requestModel);
    }

    /**
     * 根据服务要求生成参数签名
     * @param data 网络链接数据组织封装
     * @return 服务检验用户合法性的签名，失败时为空串
     */
    private String getApiSign(HttpRequestEntity data){
        // A null entity yields "", which the caller treats as "no signature" and skips adding
        // `apitoken`.
        if(null == data){
            return "";
        }

        //1. 参加签名的所有值：非空值中除“apikey,apisign,apitoken,id”外，均用来参加签名
        List<String> valuesList = new ArrayList<String>();

        //需要去除的key
        Set<String> excludeKey = new HashSet<>();
        excludeKey.add("apikey");
        excludeKey.add("apisign");
        excludeKey.add("apitoken");
        excludeKey.add("id");

        //去除一些无关的key
        for(String key : data.keySet()){
            // Values are compared through their string form, so a value whose text is empty is
            // left out just like a null one.
            if(!excludeKey.contains(key) && data.get(key) != null && !TextUtils.isEmpty("" + data.get(key))){
                valuesList.add("" + data.get(key));
            }
        }

        //2. 将上述的所有值进行排序
        Collections.sort(valuesList);

        //3. 将上述已排序的值进行字符链接，即进行字符串的追加
        StringBuilder hashStr = new StringBuilder();
        // Values are joined with no separator after a natural string sort; for example, "b", "a"
        // and "10" sort to "10", "a", "b" and join to "10ab".
        for(String value : valuesList){
            hashStr.append(value);
        }

        //4. 将上述3得到的字符串进行md5加密，取得32位字符串
        try{
            // The platform default charset encodes the joined string, and the 16-byte MD5 digest
            // is read as a positive number so it prints as hex.
            byte[] secretBytes = MessageDigest.getInstance("md5").digest(hashStr.toString().getBytes());
            StringBuilder md5code = new StringBuilder(new BigInteger(1, secretBytes).toString(16));
            // `BigInteger.toString(16)` drops leading zeros, so a digest starting with byte 0x0a
            // prints 31 digits and needs one "0" in front to reach 32.
            while (md5code.length() < 32) {
                md5code.insert(0, "0");
            }

            //5. 取第 22-32 位与第 6-16 位，分别反转后拼接
            String frontStr = new StringBuilder(md5code.substring(22, 32)).reverse().toString();
            String backStr = new StringBuilder(md5code.substring(6, 16)).reverse().toString();
            return frontStr + backStr;
        }catch(Exception e){
            e.printStackTrace();
        }

        // Reached only when hashing throws; the caller then sends the request without `apitoken`.
        return "";
    }


}
