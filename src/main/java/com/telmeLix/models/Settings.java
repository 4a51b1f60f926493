/*
 * Loads app configuration once through SettingsParser and exposes it as a lazily created
 * singleton. The first getInstance call builds the object, whose constructor allocates five static
 * lists of integer pairs, then runs the parser and sorts each list by its second value. The object
 * also stores feature toggles, resource name prefixes, locked-item counts, aspects, fonts and
 * colors, filled through plain setters. Several values are static, so they are shared regardless
 * of which reference is used.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.telmeLix.parsers.SettingsParser;

import java.util.ArrayList;

public class Settings {

    /**
     * Starts false, and this file only ever assigns false to it, in getInstance's failure branch.
     */
    public static boolean parseSuccess = false;
    private static Settings ourInstance;
    static SettingsParser settingsParser;

    public static String defaultFontColor;
    public static String fontSelectionSelectedColor;
    public static String fontSelectionSelectedBackgroundColor;
    public static String fontSelectionNotSelectedColor;

    public static String defaultFontStrokeColor;

    public static String defaultDrawingColor;
    public static String defaultBackgroundColor;

    /**
     * Package-private toggles that default to false until a setter changes them.
     */
    boolean background, frame, photo, stickers, text, draw, singlePhoto, flip, duplicate;

    String framePrefix, framePrefixResizable, patternPrefix, stickerPrefix;

    int lockedFrames, lockedFramesResizable, lockedPatterns, lockedStickers, dialyUnlock;

    ArrayList<String> aspects = new ArrayList<>();
    ArrayList<Font> fonts = new ArrayList<>();
    String selectedFontColor;
    ArrayList<String> colors = new ArrayList<>();


    /**
     * Filled after the constructor allocates it and reordered by BubbleSort on their second value.
     * Since these lists are static, every reader sees the same list.
     */
    public static ArrayList<Pair<Integer, Integer>> mainResIDs;
    public int mainCount = 0;

    public static ArrayList<Pair<Integer, Integer>> formatResIDs;
    public int formatCount = 0;

    public static ArrayList<Pair<Integer, Integer>> photoResIDs;
    public int photoCount = 0;


    public static ArrayList<Pair<Integer, Integer>> drawResIDs;
    public int drawCount = 0;


    public static ArrayList<Pair<Integer, Integer>> stickersResIDs;
    public int stickersCount = 0;

    public int textCount = 0;

    /**
     * The null check makes construction, parsing and sorting happen only on the first call. If
     * parsing throws, the instance is still kept and returned, so later calls neither retry nor
     * report the failure except through parseSuccess.
     */
    public static Settings getInstance(Context appContext) {
        if (ourInstance == null) {
            ourInstance = new Settings(appContext);
            settingsParser = new SettingsParser(appContext);
            try {
                // The constructor has already run, so all five lists exist before loadSettings and
                // the sorts touch them. If loadSettings throws, none of the sorts run and the
                // lists keep whatever order they had.
                settingsParser.loadSettings();
                BubbleSort(mainResIDs);
                BubbleSort(formatResIDs);
                BubbleSort(photoResIDs);
                BubbleSort(drawResIDs);
                BubbleSort(stickersResIDs);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Figures", "Exception parse xml :" + e);
                parseSuccess = false;
            }

        }

        return ourInstance;
    }

    /**
     * Replaces the static lists with new empty ones. This runs only through getInstance's null
     * guard, so the lists are created once per process.
     */
    private Settings(Context appContext) {
        mainResIDs = new ArrayList<>();
        formatResIDs = new ArrayList<>();
        photoResIDs = new ArrayList<>();
        drawResIDs = new ArrayList<>();
        stickersResIDs = new ArrayList<>();
    }

    /**
     * Repeats passes over the list, swapping neighbours whose second value is larger, until a full
     * pass makes no swap; the result is ascending by second value. Equal values are never swapped,
     * so their order is kept. For example, [(a,3),(b,1),(c,2)] becomes [(b,1),(a,3),(c,2)] and
     * then [(b,1),(c,2),(a,3)] in the first pass, and the second pass makes no swap, so the loop
     * ends.
     */
    public static void BubbleSort(ArrayList<Pair<Integer, Integer>> array) {
        boolean flag = true;
        while (flag) {
            flag = false;
            // For an empty or one-element list the bound is -1 or 0, so no pass body runs and the
            // loop exits at once. A null list or a null second value throws NullPointerException.
            for (int j = 0; j < array.size() - 1; j++) {
                if (array.get(j).second > array.get(j + 1).second) {
                    Pair<Integer, Integer> temp = array.get(j);
                    array.set(j, array.get(j + 1));
                    array.set(j + 1, temp);
                    flag = true;
                }
            }
        }
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isFrame() {
        return frame;
    }

    public void setFrame(boolean frame) {
        this.frame = frame;
    }

    public boolean isPhoto() {
        return photo;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public boolean isStickers() {
        return stickers;
    }

    public void setStickers(boolean stickers) {
        this.stickers = stickers;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }

    public boolean isDraw() {
        return draw;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public String getFramePrefix() {
        return framePrefix;
    }

    public void setFramePrefix(String framePrefix) {
        this.framePrefix = framePrefix;
    }

    public String getFramePrefixResizable() {
        return framePrefixResizable;
    }

    public void setFramePrefixResizable(String framePrefixResizable) {
        this.framePrefixResizable = framePrefixResizable;
    }

    public String getPatternPrefix() {
        return patternPrefix;
    }

    public void setPatternPrefix(String patternPrefix) {
        this.patternPrefix = patternPrefix;
    }

    public String getStickerPrefix() {
        return stickerPrefix;
    }

    public void setStickerPrefix(String stickerPrefix) {
        this.stickerPrefix = stickerPrefix;
    }

    public int getLockedFrames() {
        return lockedFrames;
    }

    public void setLockedFrames(int lockedFrames) {
        this.lockedFrames = lockedFrames;
    }

    public int getLockedFramesResizable() {
        return lockedFramesResizable;
    }

    public void setLockedFramesResizable(int lockedFramesResizable) {
        this.lockedFramesResizable = lockedFramesResizable;
    }

    public int getLockedPatterns() {
        return lockedPatterns;
    }

    public void setLockedPatterns(int lockedPatterns) {
        this.lockedPatterns = lockedPatterns;
    }

    public int getLockedStickers() {
        return lockedStickers;
    }

    public void setLockedStickers(int lockedStickers) {
        this.lockedStickers = lockedStickers;
    }

    public int getDialyUnlock() {
        return dialyUnlock;
    }

    public void setDialyUnlock(int dialyUnlock) {
        this.dialyUnlock = dialyUnlock;
    }

    /**
     * Returns the stored list itself, so changes made by a caller change this Settings, and the
     * setters keep the reference they are given.
     */
    public ArrayList<String> getAspects() {
        return aspects;
    }

    public void setAspects(ArrayList<String> aspects) {
        this.aspects = aspects;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void setColors(ArrayList<String> colors) {
        this.colors = colors;
    }

    public String getSelectedFontColor() {
        return selectedFontColor;
    }

    public void setSelectedFontColor(String selectedFontColor) {
        this.selectedFontColor = selectedFontColor;
    }
}
