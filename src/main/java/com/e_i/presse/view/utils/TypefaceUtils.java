/*
 * Loads TrueType font files from the app's assets by base name and caches each resulting Typeface
 * in one static map shared by every caller for the life of the process. Each public method passes
 * a fixed asset name to loadTypeface, which adds the ".ttf" extension, creates the font the first
 * time that name is asked for and hands back the same instance afterwards.
 */
package com.e_i.presse.view.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.e_i.presse.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils
{
    /**
     * Keyed by the asset base name without extension, for example "Metropolis-Bold", and never
     * cleared.
     */
    private static final Map<String, Typeface> loadedTypefaces = new HashMap<>();

    public static Typeface loadFranklinBold(Context context)
    {
        return loadTypeface(context, "LibreFranklin-Bold");
    }
    public static Typeface loadFranklinItalic(Context context)
    {
        return loadTypeface(context, "LibreFranklin-Italic");
    }
    public static Typeface loadFranklinLight(Context context)
    {
        return loadTypeface(context, "LibreFranklin-Light");
    }
    public static Typeface loadFranklinMedium(Context context)
    {
        return loadTypeface(context, "LibreFranklin-Medium");
    }
    public static Typeface loadFranklinRegular(Context context)
    {
        return loadTypeface(context, "LibreFranklin-Regular");
    }
    public static Typeface loadFranklinSemiBold(Context context)
    {
        return loadTypeface(context, "LibreFranklin-SemiBold");
    }

    public static Typeface loadMetropolisBold(Context context)
    {
        return loadTypeface(context, "Metropolis-Bold");
    }
    public static Typeface loadMetropolisSemiBold(Context context)
    {
        return loadTypeface(context, "Metropolis-SemiBold");
    }

    public static Typeface loadMontserratSemiBold(Context context)
    {
        return loadTypeface(context, "Montserrat-SemiBold");
    }

    public static Typeface loadLiberationSansBold(Context context)
    {
        return loadTypeface(context, "LiberationSans-Bold");
    }
    public static Typeface loadLiberationSansRegular(Context context)
    {
        return loadTypeface(context, "LiberationSans-Regular");
    }

    /**
     * Returns null when the context is null or the name is empty, so callers must handle a null
     * Typeface.
     */
    private static Typeface loadTypeface(Context context, String typefaceName)
    {
        if (context != null && ! StringUtils.isEmpty(typefaceName))
        {
            // On the first call for a name the font is opened from the assets root. For example,
            // loadFranklinBold opens "LibreFranklin-Bold.ttf", and later calls return the cached
            // object without touching the assets.
            if (! loadedTypefaces.containsKey(typefaceName))
            {
                loadedTypefaces.put(typefaceName, Typeface.createFromAsset(context.getAssets(), typefaceName + ".ttf"));
            }

            return loadedTypefaces.get(typefaceName);
        }
        else
        {
            return null;
        }
    }
}
