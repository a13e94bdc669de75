/*
 * Looks up resource ids at runtime by name and type in the app's own package through
 * Resources.getIdentifier, so this code reaches layouts, views, strings and other resources
 * without compile-time R constants. Each public method only fixes the type string and delegates to
 * getId.
 */
package com.branefen.baselibs.utils;

import android.content.Context;

/**
 * Finds resource ids by name (the code does not import R); 0 when there is none.
 */
public class ResourceMan {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    /**
     * View id (type "id").
     */
    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    /**
     * Searches only the package of the context, so the resource must be merged into the app under
     * exactly this name. For example, getLayoutId(ctx, "dialog_main") looks up type "layout" and
     * name "dialog_main".
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
