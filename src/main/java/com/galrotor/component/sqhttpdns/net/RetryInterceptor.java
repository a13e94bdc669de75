/*
 * Sends OkHttp requests for hosts that have an escape IP through a retry loop, and lets every
 * other request through unchanged. intercept first checks the global HttpDns switch and then asks
 * HttpDnsHostIpManager for an IP for the host. Only when an IP comes back does it hand the request
 * to retryRequest. Each failed attempt (a non-2xx response or an IOException) is logged and
 * reported to QualityReportManager with code "20902", its start time, attempt number, URL, IP and
 * reason.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 对使用逃生IP的域名请求进行重试
 */
public class RetryInterceptor implements Interceptor {

    private static final String TAG = RetryInterceptor.class.getSimpleName();

    /**
     * Total attempts, not extra retries: with 2, the request is sent at most twice.
     */
    private static final int REQUEST_RETRY_COUNT = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if(!SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {
            Logger.i(TAG + "==> intercept(), 全局HttpDns开关未打开");
            return chain.proceed(request);
        }

        String domain = request.url().host();
        // An empty or null result means the host is not on the escape list, so it gets a single
        // normal attempt.
        String ip = HttpDnsHostIpManager.getInstance().getIpByStrategy(domain);
        if(TextUtils.isEmpty(ip)) {
            Logger.i(TAG + "==> intercept(), 域名: " + domain + ", IP: " + ip + ", 不在逃生列表或IP不合法");
            // 如果不是逃生域名，则正常进行访问
            return chain.proceed(request);
        }

        /* 逃生域名的请求进行重试 */
        Response response = retryRequest(chain, request);
        // 移除逃生IP
        HttpDns.removeHostIp(domain);

        // HttpDns.removeHostIp has already been called on both the success and failing-response
        // paths; on the exception path retryRequest calls it before throwing.
        return response;
    }

    /**
     * 进行接口重试
     */
    private Response retryRequest(Chain chain, Request request) throws IOException {
        if (chain == null || request == null) {
            Logger.i(TAG + "==> retryRequest(), chain 或 request 为空!");
            throw new IOException("chain or request is null!");
        }

        Response response = null;
        String url = request.url().toString();
        String domain = request.url().host();
        IOException exception = null;

        // Attempts are numbered 1 to REQUEST_RETRY_COUNT, and the first response in the 200–299
        // range is returned at once.
        for (int i = 1; i <= REQUEST_RETRY_COUNT; i++) {
            Logger.i(TAG + "==> retryRequest(), 域名: " + domain + ", 第 " + i + " 次请求开始, url: " + url);

            long startTime = System.currentTimeMillis();
            try {
                // The previous failing response is closed before a new attempt, so only the last
                // response handed back stays open.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                // The IP is read after proceed so logs and reports show the value in effect for
                // this attempt.
                String ip = HttpDns.getHostIp(domain);
                // 请求成功
                if (response.isSuccessful()) {
                    Logger.i(TAG + "==> retryRequest(), 域名: " + domain + ", 第 " + i + " 次请求成功, IP: " + ip);
                    return response;
                }

                // 上报失败日志
                String strResult = "接口请求失败，状态码: " + response.code();
                Logger.e(TAG + "==> retryRequest(), 域名: " + domain + ", 第 " + i + " 次请求失败, " + strResult + ", IP: " + ip);

                QualityReportManager.getInstance().reportEscapeRequest("20902", startTime, i, url, ip, strResult);
            } catch (IOException e) {
                // Only the most recent IOException is kept; earlier ones are overwritten.
                exception = e;
                String ip = HttpDns.getHostIp(domain);
                Logger.e(TAG + "==> retryRequest(), 域名: " + domain + ", 第 " + i + " 次请求失败: " + e.getMessage() + ", IP: " + ip + ", url: " + url);

                QualityReportManager.getInstance().reportEscapeRequest("20902", startTime, i, url, ip, e.getMessage());
            }
        }

        // 请求过程中出现异常，移除逃生IP
        if (exception != null) {
            // 移除逃生IP
            HttpDns.removeHostIp(domain);
            throw exception;
        }

        // Reached only when every attempt returned a non-2xx response; the last one is returned
        // still open.
        return response;
    }
}
