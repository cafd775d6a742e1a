package comroidapp.baselib.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces for text views: the system's Roboto families by style number, and font files from the assets
 * by name, each file loaded once.
 */
public final class TypefaceUtils {
    /** Roboto style numbers 0 to 4: regular, light, thin, medium, condensed. */
    private static final String[] ROBOTO_FAMILIES = {"sans-serif", "sans-serif-light", "sans-serif-thin",
            "sans-serif-medium", "sans-serif-condensed"};
    private static final Map<String, Typeface> fonts = new HashMap<>();

    private TypefaceUtils() {
    }

    /** style is Typeface.NORMAL (0) or BOLD (1); an unknown roboto style throws. */
    public static Typeface getTypeface(int robotoStyle, int style) {
        return Typeface.create(ROBOTO_FAMILIES[robotoStyle], style);
    }

    /** The font file fontName in the assets; throws when there is none. */
    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            fonts.put(fontName, typeface);
        }
        return typeface;
    }
}
