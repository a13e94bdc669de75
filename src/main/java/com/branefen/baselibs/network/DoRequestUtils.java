/*
 * Sends the params of a RequestModel as a form-encoded POST on the shared client from NetworkUtils
 * and reports one outcome to the DataCallback, always posted to the main looper. A failure while
 * building the request, a transport failure, a non-2xx status or a body that is not a JSON object
 * each go to callbackError. Only a 2xx response whose body parses as a JSON object reaches
 * callbackSuccess.
 */
package com.branefen.baselibs.network;

import android.os.Handler;
import android.os.Looper;

import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request as a form POST and hands its JSON answer to the callback on the main thread.
 */
public class DoRequestUtils {

    private DoRequestUtils() {
    }

    public static void doRequest(final DataCallback<JSONObject> callback, RequestModel requestModel) {
        // OkHttp calls back on its own threads, so every answer is re-posted through this Handler
        // bound to the main looper, whatever thread called doRequest.
        final Handler main = new Handler(Looper.getMainLooper());
        final Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : requestModel.getParams().entrySet()) {
                // A null value is sent as an empty field instead of being passed to FormBody.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            request = new Request.Builder().url(requestModel.getUrl()).post(form.build()).build();
        } catch (final RuntimeException e) {
            main.post(() -> callback.callbackError("bad request: " + e.getMessage(), e));
            return;
        }
        Logger.i("request " + request.url());
        NetworkUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.callbackError(String.valueOf(e.getMessage()), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status joins the error path below, for example with the
                        // message "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    final JSONObject answer = new JSONObject(response.body().string());
                    main.post(() -> callback.callbackSuccess(answer));
                } catch (final Exception e) {
                    main.post(() -> callback.callbackError(String.valueOf(e.getMessage()), e));
                } finally {
                    // Runs on every path, so the response is released whether parsing succeeded or
                    // failed.
                    response.close();
                }
            }
        });
    }
}
