/*
 * Builds the string list that one TelmeLix menu type shows. Colours and aspects come from the
 * Settings singleton, and frame and sticker names are found by probing numbered drawable names
 * until one is missing. A type not listed gives an empty list.
 */
package com.telmeLix.helpers.appHelpers;

import android.content.Context;

import com.telmeLix.models.Settings;

import java.util.ArrayList;

/**
 * The item lists the editor's dialogs and colour grids show, by menu type.
 */
public class Resources {

    public Resources() {
    }

    /**
     * Colours are hex without '#', aspects are "w:h", frames and stickers are drawable names and
     * filters are display names. Frames and stickers are numbered from 1 and the list stops at
     * the first number with no drawable. The boolean is passed by the callers but no list depends
     * on it.
     */
    public ArrayList<String> getSourcePhotos(int type, Context context, boolean thumbnails) {
        ArrayList<String> list = new ArrayList<>();
        Settings settings = Settings.getInstance(context);

        if (type == TelmeLix.COLOR || type == TelmeLix.BACKGROUND || type == TelmeLix.DRAW_COLOR) {
            // Entries are copied into a new list on each call, so a caller can change the result
            // without touching Settings.
            list.addAll(settings.getColors());
        } else if (type == TelmeLix.ASPECT) {
            list.addAll(settings.getAspects());
        } else if (type == TelmeLix.FRAME) {
            // CURRENT_ASPECT must contain a colon, or aspect[1] throws. For aspect "4:3" and frame
            // prefix p, the names probed are p4_3_1, p4_3_2 and so on.
            String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
            String prefix = settings.getFramePrefix() + aspect[0] + "_" + aspect[1] + "_";
            addNumbered(list, prefix, context);
        } else if (type == TelmeLix.ADD || type == TelmeLix.STICKERS || type == TelmeLix.EDIT) {
            addNumbered(list, settings.getStickerPrefix(), context);
        } else if (type == TelmeLix.FILTER) {
            // The order matches the filters CustomDialog applies, so a position is a filter.
            list.add("None");
            list.add("Grayscale");
            list.add("Sepia");
            list.add("Invert");
        }

        return list;
    }

    /**
     * Each getIdentifier call is a lookup by name, so n drawables cost n + 1 lookups. A gap in the
     * numbering hides every later drawable, and if no drawable 1 exists the list stays empty.
     */
    private void addNumbered(ArrayList<String> list, String prefix, Context context) {
        int n = 1;
        while (context.getResources().getIdentifier(prefix + n, "drawable", context.getPackageName()) != 0) {
            list.add(prefix + n);
            n++;
        }
    }
}
