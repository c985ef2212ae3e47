package com.belvator.mobile.fontedViews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by name (see the ROBOTO_ names in Constants), loaded once from assets/fonts/<name>.ttf
 * and kept for the life of the process.
 */
public class Typefaces
{
    private static final Map<String, Typeface> mCache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String name)
    {
        Typeface typeface = mCache.get(name);
        if (typeface == null)
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            mCache.put(name, typeface);
        }
        return typeface;
    }
}
