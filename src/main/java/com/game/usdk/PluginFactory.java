package com.game.usdk;

import android.text.TextUtils;

import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * Makes the plugin that the usdk settings file names for a plugin type (key {@code plugin.<type>}).
 */
public class PluginFactory {
    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * @return a new instance of the configured class, or null when none is configured or it
     * cannot be made
     */
    public Object initPlugin(int type) {
        String className = GameUSDK.getInstance().getConfig("plugin." + type);
        if (TextUtils.isEmpty(className)) {
            LoggerU.w("no plugin configured for type " + type);
            return null;
        }
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LoggerU.e("cannot make plugin " + className + ": " + e);
            return null;
        }
    }
}
