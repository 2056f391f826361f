/*
 * Resolves resource names to ids. It first asks Resources.getIdentifier under the fixed core
 * package, then falls back to reflection on the matching nested R class. The typed getters only
 * pass the resource type and R class into getIdentifier. The string, color and drawable helpers
 * resolve the id and then fetch the resource.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.game.publish.core.R;

/**
 * Looks resource ids up by name in the package of core.R, falling back to the fields of R. An
 * unknown name gives 0.
 */
@SuppressWarnings("ResourceType")
public class ResourceUtils {

    /**
     * Package searched by getIdentifier; ids are looked up under this name, not under the calling
     * context's own package.
     */
    private static final String PACKAGE = "com.baidu.game.publish.core";

    private static int getIdentifier(Context context, String name, String type, Class<?> rClass) {
        int id = 0;
        // With a null context or name, the resource lookup is skipped and only the reflection
        // fallback runs.
        if (context != null && name != null) {
            id = context.getResources().getIdentifier(name, type, PACKAGE);
        }
        // getIdentifier returns 0 for an unknown name, so the static field of the same name on the
        // R class is tried next.
        if (id == 0) {
            try {
                // A missing field, or a null name, throws here and leaves the id at 0.
                id = rClass.getField(name).getInt(null);
            } catch (Exception e) {
                id = 0;
            }
        }
        return id;
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string", R.string.class);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout", R.layout.class);
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id", R.id.class);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable", R.drawable.class);
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color", R.color.class);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style", R.style.class);
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen", R.dimen.class);
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw", R.raw.class);
    }

    /**
     * The string of that name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // The 0 check keeps an unknown name from reaching context.getString, so the caller gets ""
        // instead.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColorByName(Context context, String name) {
        return context.getResources().getColor(getColorId(context, name));
    }

    public static String getStringFormatted(Context context, String name, Object... formatArgs) {
        return context.getString(getStringId(context, name), formatArgs);
    }

    public static String getStringByName(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static Drawable getDrawableById(Context context, int id) {
        return context.getResources().getDrawable(id);
    }
}
