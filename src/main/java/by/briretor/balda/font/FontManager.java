/*
 * Loads typefaces from bundled font assets on demand and applies them to text views. getTypeface
 * keeps one Typeface per Font in a static cache, so after a successful load an asset is not read
 * again while the process lives. applyFont fetches the typeface once and sets it on every listed
 * child view. A failed load falls back to an italic default face.
 */
package by.briretor.balda.font;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.EnumMap;

public class FontManager {

    private static final String FONT_PATH_SEGOE = "font/segoe_print.ttf";
    private static final String FONT_PATH_ROBOTO = "font/Roboto-Bold.ttf";
    /**
     * Static cache shared by all callers; only successful asset loads are stored.
     */
    private static final EnumMap<Font, Typeface> map = new EnumMap<Font, Typeface>(Font.class);

    public enum Font {
        SEGOE, ROBOTO
    }

    /**
     * Each id must resolve to a TextView inside parent, because the result is cast to TextView.
     */
    public static void applyFont(Font type, ViewGroup parent, int... ids) {
        Typeface typeface = getTypeface(type, parent.getContext());
        for (int id : ids) {
            TextView text = (TextView) parent.findViewById(id);
            text.setTypeface(typeface);
        }
    }

    public static Typeface getTypeface(Font type, Context ctx) {
        Typeface typeface = map.get(type);
        if (typeface == null) {
            String path = getPath(type);
            try {
                typeface = Typeface.createFromAsset(ctx.getResources().getAssets(), path);
            } catch (Exception e) {
                // The fallback is returned without being cached, so a later call tries the asset
                // again.
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                return typeface;
            }
            map.put(type, typeface);
        }
        return typeface;
    }

    private static String getPath(Font type) {
        String path;
        switch (type) {
            case ROBOTO:
                path = FONT_PATH_ROBOTO;
                break;
            case SEGOE:
            // Any Font other than ROBOTO resolves to the Segoe asset.
            default:
                path = FONT_PATH_SEGOE;
                break;
        }
        return path;
    }
}
