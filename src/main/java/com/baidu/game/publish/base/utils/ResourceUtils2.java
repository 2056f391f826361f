package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

@SuppressWarnings("ResourceType")
public class ResourceUtils2 {

    /**
     * Resolves resource ids by name at run time, so a missing name fails inside the resource
     * lookup.
     */
    public static int getColorByName(Context context, String name) {
        return context.getResources().getColor(ResourceUtils.getColorId(context, name));
    }

    public static String getStringFormatted(Context context, String name, Object... formatArgs) {
        return context.getString(ResourceUtils.getStringId(context, name), formatArgs);
    }

    public static String getStringByName(Context context, String name) {
        return context.getString(ResourceUtils.getStringId(context, name));
    }

    /**
     * Uses the older theme-less getDrawable overload.
     */
    public static Drawable getDrawableById(Context context, int id) {
        return context.getResources().getDrawable(id);
    }
}
