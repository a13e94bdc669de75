/*
 * Provides static helpers over one private SharedPreferences file named by SP_FILE_NAME. Every
 * method logs its arguments, then returns early (null, false or nothing) when context is null or
 * the key is empty. put and get choose the typed editor or getter from the runtime class of the
 * value or default. Each write ends with commit, which writes synchronously on the calling thread.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * SharedPreferences 操作工具类(针对key,value的存取)
 */
public class SPUtils {
    private static final String TAG = SPUtils.class.getSimpleName();

    /**
     * 文件名
     */
    private static final String SP_FILE_NAME = "sq_http_dns_file_data";

    /**
     * 向SharedPreferences写入简单类型的键值对
     *
     * @param context 上下文
     * @param key 键
     * @param value 值，支持：String,int,long,float,boolean
     */
    public static void put(Context context, String key, Object value) {
        // The value is logged in full before any checks.
        Logger.i(TAG + "==> put(), key: " + key + ", value: " + value);

        if(context == null) {
            Logger.e(TAG + "==> put(), context 不能为空！");
            return;
        }

        if(TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> put(), key 不能为空！");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A null value is stored as an empty string, which get returns when called with a null
        // default.
        if (value == null) {
            editor.putString(key, "");
        } else if (value instanceof String) {
            editor.putString(key, (String)value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float)value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        } else {
            // Unsupported types are stored as their toString, so a Double 1.5 becomes the string
            // "1.5". It can be read back only with a String default.
            editor.putString(key, value == null ? "" : value.toString());
        }

        // A single commit applies whichever put above was chosen.
        editor.commit();
    }


    /**
     * 从SharedPreferences中读取支持的简单类型对象
     * @param context 上下文
     * @param key 键
     * @param defaultValue 默认值
     * @return 读取到的值，参数不合法或类型不支持时返回 null
     */
    public static Object get(Context context, String key, Object defaultValue) {
        Logger.i(TAG + "==> get(), key: " + key + ", defaultValue: " + defaultValue);

        if(context == null) {
            Logger.e(TAG + "==> get(), context 不能为空！");
            return null;
        }

        if(TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> get(), key 不能为空！");
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        // The default's class must match the stored type. For example, after put(ctx, "k", 5),
        // get(ctx, "k", "") makes SharedPreferences throw ClassCastException.
        if (defaultValue == null) {
            return sp.getString(key, "");
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String)defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer)defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean)defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float)defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long)defaultValue);
        }

        // A default of an unsupported type, such as a Double, returns null without reading the
        // file.
        return null;
    }


    /**
     * 移除SharedPreferences文件中指定key对应的键值对
     *
     * @param context 上下文
     * @param key 键
     */
    public static void remove(Context context, String key) {
        Logger.i(TAG + "==> remove(), key: " + key);
        if(context == null) {
            Logger.e(TAG + "==> remove(), context 不能为空！");
            return;
        }

        if(TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> remove(), key 不能为空！");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * 清空SharedPreferences文件中所有的键值对
     *
     * @param context 上下文
     */
    public static void clearAll(Context context) {
        Logger.i(TAG + "==> clearAll(), context: " + context);
        if(context == null) {
            Logger.e(TAG + "==> clearAll(), context 不能为空！");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * 判断SharedPreferences文件中是否存在指定key对应的键值对
     *
     * @param context 上下文
     * @param key 键
     * @return 如果存在则返回true，否则返回false
     */
    public static boolean contains(Context context, String key) {
        Logger.i(TAG + "==> contains(), key: " + key);

        if(context == null) {
            Logger.e(TAG + "==> contains(), context 不能为空！");
            return false;
        }

        if(TextUtils.isEmpty(key)) {
            Logger.e(TAG + "==> contains(), key 不能为空！");
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    /**
     * 移除SharedPreferences文件中指定前缀对应的键值对
     *
     * @param context 上下文
     * @param keyPrefix 键前缀
     */
    public static void removeKeyByPrefix(Context context, String keyPrefix) {
        Logger.i(TAG + "==> removeKeyByPrefix(), keyPrefix: " + keyPrefix);
        if(context == null) {
            Logger.e(TAG + "==> removeKeyByPrefix(), context 不能为空！");
            return;
        }

        if(TextUtils.isEmpty(keyPrefix)) {
            Logger.e(TAG + "==> removeKeyByPrefix(), key 不能为空！");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getAll returns a snapshot, and removals go to the editor, so the loop never changes the
        // set it iterates.
        Set<String> keySet = sp.getAll().keySet();
        for(String key : keySet) {
            // Matching is case-sensitive: prefix "dns_" removes "dns_a" and "dns_b" but not
            // "DNS_a".
            if(key.startsWith(keyPrefix)) {
                editor.remove(key);
                Logger.i(TAG + "==> removeKeyByPrefix(), 移除key: " + key);
            }
        }
        // All matched keys are removed in one commit; if nothing matched, the commit writes no
        // change.
        editor.commit();
    }
}
