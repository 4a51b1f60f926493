/*
 * Holds the app's shared editing state as public static fields: current frame and texture
 * resources, text, outline and drawing settings, item counters, navigation flags, and a set of
 * integer menu ids. Any code can read or write these fields directly, so each value is whatever
 * the last writer left. resetToDefaults puts a subset of them back to their starting values and
 * also clears static flags on WorkAreaView. getInstance lazily builds a single object, but that
 * object carries no state of its own.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.Frame;

public class TelmeLix {

    private static TelmeLix ourInstance;
    public static int MAX_PHOTOS = 10;

    public static int CURRENT_BACKGROUND = 0;
    public static Bitmap myBitmap;
    public static Bitmap finishBitmap;
    public static String[] allPaths;
    public static String selectedPath;
    public static Frame lastSelectedFrame;
    public static String CURRENT_ASPECT;
    public static String CURRENT_FILTER;
    public static String CURRENT_STICKER;

    public static int KEYBOARD_MAX = 100;

    public static int CURRENT_KEYBOARD_TOP;
    /**
     * These frame fields start at -1, and resetToDefaults sets them back to -1.
     */
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
    public static boolean IS_TEXTURE_SELECT = false;
    public static int SELECTED_FRAME_RESOURCE = -1;

    public static int CURRENT_TEXT_COLOR = 0;
    public static String CURRENT_TEXT = "Sample Text";
    /**
     * CURRENT_FONT starts out equal to DEFAULT_FONT, but resetToDefaults does not restore it, so a
     * chosen font survives a reset.
     */
    public static String CURRENT_FONT = "BradBunR.ttf";
    public static String DEFAULT_FONT = "BradBunR.ttf";

    public static int CURRENT_OUTLINE_COLOR = 0;
    public static int DEFAULT_OUTLINE_COLOR = 0;


    public static float CURRENT_OUTLINE_WIDTH = 1f;
    public static float DEFAULT_OUTLINE_WIDTH = 1f;

    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int SELECTED_DRAW_COLOR;

    public static float CURRENT_BRUSH_STROKE = 10f;
    public static float CURRENT_ERASE_STROKE = 10f;

    public static int CURRENT_FONT_POSITION = -1;


    public static boolean dontDrawText = false;

    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_FRAMES = 0;
    public static int NUM_OF_TEXT = 0;

    public static boolean isStartedFromEditor = false;

    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;

    public static boolean isCameraOn = false;


    public static boolean changeAspect = false;
    public static boolean backFromEditor = false;
    public static boolean backFromFinish = false;


    /**
     * Restores the frame resource ids to -1, outline width to 1, brush and erase strokes to 10,
     * outline and text colors to 0, and the four counters to 0, then resets the WorkAreaView
     * statics. The bitmaps, paths, text, font, draw color, keyboard values and the dialog, camera
     * and back-navigation flags are left untouched and keep their values across a reset.
     */
    public static void resetToDefaults() {
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        CURRENT_FRAME2_COLOR = -1;
        CURRENT_FRAME2_RESOURCE = -1;
        SELECTED_FRAME_RESOURCE = -1;
        CURRENT_FRAME_RESOURCE = -1;

        DEFAULT_OUTLINE_WIDTH = 1f;
        CURRENT_OUTLINE_WIDTH = 1f;
        CURRENT_ERASE_STROKE = 10f;
        CURRENT_BRUSH_STROKE = 10f;
        DEFAULT_OUTLINE_COLOR = 0;
        CURRENT_OUTLINE_COLOR = 0;
        CURRENT_TEXT_COLOR = 0;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_SELECTED_IMAGES = 0;
        IS_TEXTURE_SELECT = false;
        isStartedFromEditor = false;

        //work area
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
        WorkAreaView.isImageSelected = false;

        WorkAreaView.lookAtLastValues = false;
        WorkAreaView.lastTextImagePosition = -1;
        WorkAreaView.isFirstText = true;

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; since every
     * field is static, callers do not need it to reach the state.
     */
    public static TelmeLix getInstance() {
        if (ourInstance == null)
            ourInstance = new TelmeLix();
        return ourInstance;
    }


    private TelmeLix() {
    }


    //menu
    public static int FORMAT=1;
    public static int PHOTO=2;
    public static int STICKERS=3;
    public static int TEXT=4;
    public static int DRAW=5;
    public static int ASPECT=6;
    public static int BACKGROUND=7;
    public static int FRAME=8;
    /**
     * FRAME2 is 27, after CLEAR's 26, so the ids 1 to 27 stay distinct. A new menu id must not
     * reuse one of them, and since these fields are not final, nothing stops code from reassigning
     * them.
     */
    public static int FRAME2=27;
    public static int ADD=9;
    public static int FILTER=10;
    public static int EDIT=11;

    public static int FLIPX=12;
    public static int FLIPY=13;
    public static int DUPLICATE=14;
    public static int TRASH=15;
    public static int EDIT_TEXT=16;

    public static int FONT=17;
    public static int COLOR=18;
    public static int OUTLINE=19;
    public static int DOWN_BUTTON=20;

    public static int BRUSH=21;
    public static int DRAW_COLOR=22;
    public static int ERASE=23;
    public static int UNDO=24;
    public static int REDO=25;
    public static int CLEAR = 26;

}
