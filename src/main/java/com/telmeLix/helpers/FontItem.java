/*
 * Turns a font list entry's file name into a Typeface once, when the entry is built, so each row
 * can be drawn in its own font without loading it again.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One row of the font list. "normal", "bold" and "italic" are the built-in styles; any other file
 * is a font in assets/fonts.
 */
public class FontItem {

    public int id;
    public String name;
    public String file;
    public Typeface typeface;

    public FontItem(int id, String name, String file, Context context) {
        this.id = id;
        this.name = name;
        this.file = file;
        this.typeface = getTypeface(context, file);
    }

    /**
     * The three style names map to system typefaces and anything else is loaded from assets. A
     * null file throws on equals, and createFromAsset throws if the asset is absent.
     */
    public static Typeface getTypeface(Context c, String file) {
        if (file.equals("normal")) {
            return Typeface.DEFAULT;
        } else if (file.equals("bold")) {
            return Typeface.DEFAULT_BOLD;
        } else if (file.equals("italic")) {
            return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        }
        return Typeface.createFromAsset(c.getAssets(), "fonts/" + file);
    }
}
