/*
 * Pairs a font's display name with its asset file name. SettingsParser fills it from a font tag's
 * name and file attributes, and no setter exists.
 */
package com.telmeLix.models;

/**
 * A font from the settings, its shown name and its file under
 * assets/fonts.
 */
public class Font {

    String name;
    String file;

    public Font(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
