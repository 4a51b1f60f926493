/*
 * Walks the settings XML once with a pull parser and sends each start tag, by name, into the
 * Settings singleton. List tags append, scalar tags overwrite, and menu item tags become pairs of
 * icon id and menu id. The menu counts are copied and parseSuccess is set only after the loop. A
 * throw partway through therefore never reaches them and leaves the lists partly filled. The menu
 * lists and defaults are static, so every Settings instance shares them.
 */
package com.telmeLix.parsers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Pair;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Font;
import com.telmeLix.models.Settings;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/settings.xml into Settings in one pass. Each
 * setting is a tag with a value attribute; a menu item names its icon drawable and its TelmeLix
 * menu field.
 */
public class SettingsParser {

    Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    /**
     * Runs inside Settings.getInstance, after the instance and its static lists exist. Any fault
     * (an unknown menu name, say) throws, and getInstance logs it.
     */
    public void loadSettings() throws Exception {
        // Because this runs inside getInstance, this call returns the instance being built. A
        // second loadSettings call would append every list entry again.
        Settings s = Settings.getInstance(context);
        XmlResourceParser xml = context.getResources().getXml(R.xml.settings);

        // The loop starts from the current event rather than calling next first, so a start tag
        // already under the cursor is not skipped.
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            // The value attribute is read for every tag and is null where a tag lacks it.
            // Boolean.parseBoolean turns null, or anything other than "true" in any case, into
            // false.
            String value = xml.getAttributeValue(null, "value");
            // Unknown names, the root tag among them, fall through with no effect. Repeated list
            // tags append in document order, and repeated scalar tags keep the last value.
            switch (xml.getName()) {
                case "aspect":
                    s.getAspects().add(value);
                    break;
                case "font":
                    s.getFonts().add(new Font(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "file")));
                    break;
                case "color":
                    s.getColors().add(value);
                    break;
                case "defaultFontColor":
                    Settings.defaultFontColor = value;
                    break;
                case "defaultFontStrokeColor":
                    Settings.defaultFontStrokeColor = value;
                    break;
                case "defaultBackgroundColor":
                    Settings.defaultBackgroundColor = value;
                    break;
                case "fontSelectionSelectedColor":
                    Settings.fontSelectionSelectedColor = value;
                    break;
                case "fontSelectionSelectedBackgroundColor":
                    Settings.fontSelectionSelectedBackgroundColor = value;
                    break;
                case "fontSelectionNotSelectedColor":
                    Settings.fontSelectionNotSelectedColor = value;
                    break;
                case "framePrefix":
                    s.setFramePrefix(value);
                    break;
                case "stickerPrefix":
                    s.setStickerPrefix(value);
                    break;
                case "photo":
                    s.setPhoto(Boolean.parseBoolean(value));
                    break;
                case "singlePhoto":
                    s.setSinglePhoto(Boolean.parseBoolean(value));
                    break;
                case "mainItem":
                    // Menu items are appended in file order, so each menu's order is the order of
                    // its tags.
                    Settings.mainResIDs.add(menuItem(xml));
                    break;
                case "formatItem":
                    Settings.formatResIDs.add(menuItem(xml));
                    break;
                case "photoItem":
                    Settings.photoResIDs.add(menuItem(xml));
                    break;
                case "stickersItem":
                    Settings.stickersResIDs.add(menuItem(xml));
                    break;
                case "drawItem":
                    Settings.drawResIDs.add(menuItem(xml));
                    break;
            }
        }
        xml.close();

        // Each count is copied once from its static list, so later changes to a list do not update
        // it.
        s.mainCount = Settings.mainResIDs.size();
        s.formatCount = Settings.formatResIDs.size();
        s.photoCount = Settings.photoResIDs.size();
        s.stickersCount = Settings.stickersResIDs.size();
        s.drawCount = Settings.drawResIDs.size();

        Settings.parseSuccess = true;
    }

    // (icon drawable id, menu id): the menu id is the TelmeLix field of that name.
    private Pair<Integer, Integer> menuItem(XmlResourceParser xml) throws Exception {
        // An icon name with no drawable gives id 0 rather than an error.
        int icon = context.getResources().getIdentifier(xml.getAttributeValue(null, "icon"), "drawable", context.getPackageName());
        // A name that is not a public field of TelmeLix makes getField throw, and an instance
        // field makes getInt(null) throw.
        int menu = TelmeLix.class.getField(xml.getAttributeValue(null, "name")).getInt(null);
        return new Pair<>(icon, menu);
    }
}
