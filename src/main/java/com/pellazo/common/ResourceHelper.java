/*
 * Finds the app's own resource ids by name and type, in the package of the context given to init.
 * init must run before any lookup.
 */
package com.pellazo.common;

import android.content.Context;

/**
 * Looks the app's own resources up by name, in the package of the context given to init.
 */
public class ResourceHelper {
    /**
     * Null until init runs; a lookup before that throws a NullPointerException.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    /**
     * Looks up the same "id" type as getId.
     */
    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * Resources.getIdentifier gives 0 when the package has no resource of that name and type.
     */
    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
