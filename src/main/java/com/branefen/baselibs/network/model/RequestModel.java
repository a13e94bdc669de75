/*
 * Holds a request's URL and form params and turns them into JSON text of the form {"url":...,
 * "params":{...}} and back, so a waiting request can be stored as a string and rebuilt later.
 */
package com.branefen.baselibs.network.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A request: its address and its form fields. Kept as JSON text while it waits to be sent again.
 */
public class RequestModel {

    private final String url;
    private final Map<String, String> params;

    public RequestModel(String url, Map<String, String> params) {
        this.url = url;
        // The map is kept as given, so later changes by the caller show through getParams().
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("url", url).put("params", new JSONObject(params)).toString();
    }

    public static RequestModel fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject fields = object.getJSONObject("params");
        Map<String, String> params = new HashMap<>();
        // getString turns a non-string value into text, for example 5 becomes "5"; a missing
        // "params" or "url" throws JSONException.
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, fields.getString(key));
        }
        return new RequestModel(object.getString("url"), params);
    }
}
