/*
 * Runs the editor screen where photos, stickers, text, a frame and freehand paths are composed on
 * a WorkAreaView, driven by two rows of six footer image views. Main-row tags choose a mode that
 * refills the tool row, and mainButtonClickListener dispatches each tool tag to the work area, a
 * CustomDialog or another activity. Typed text goes into a hidden EditText whose watcher rebuilds
 * the text image, while a Handler runnable blinks a cursor image until text exists. State is
 * shared through static fields here and in TelmeLix, so initStaticValues runs first in onCreate,
 * and the photos load on the first window focus.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.telmeLix.adapters.FontAdapter;
import com.telmeLix.adapters.TextColorGridAdapter;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageView;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Font;
import com.telmeLix.models.Settings;

import java.util.ArrayList;

public class EditorActivity extends CMSActivity implements WorkAreaView.OnSelectInterface, GPUImageView.OnPictureSavedListener {

    /**
     * Preferences opened in initStaticValues before any read; shared() writes the last aspect
     * under AspectValue and the last font under FontValue.
     */
    public static SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String AspectValue = "AspectKey";
    public static final String FontValue = "Fontkey";
    public static final String BackGroundValue = "BackGroundkey";
    // Main controls
    public static ImageView currentImage;
    public static RelativeLayout centerContainer;
    public static RelativeLayout container;
    /**
     * Tag value of the main-row mode now shown, or -1 after onCreate and after Finish; with a tool
     * tag it decides what ADD and EDIT do.
     */
    public static int currentMainType;
    /**
     * Static so that setImageWithFilter and changeLastSticker, which are static and get no
     * activity, can reach the work area.
     */
    public static WorkAreaView workArea;
    public static boolean isSticker;
    /**
     * Set by initStaticValues and cleared at the end of the first onWindowFocusChanged, so canvas
     * sizing and photo loading run once per activity instance.
     */
    static boolean firstIn;
    /**
     * Raised when the keyboard is requested or the layout gap grows, and lowered by closeKeyboard
     * and closeEditText; textOption1 reopens the keyboard only while it is false.
     */
    public static boolean isKeyboardVisible;
    /**
     * When true, afterTextChanged edits the text image at workArea.lastTextImagePosition using
     * that image's own fill, font and outline; when false it builds text from the TelmeLix current
     * values.
     */
    public static boolean startFromEditText;
    /**
     * Fill opacity in the 0 to 255 range of opacitySeekBar; that bar writes it outside outline
     * mode, and every makeBitmapByText call here passes it.
     */
    public static int CURRENT_OPACITY = 255;
    /**
     * Outline opacity, written by the same seek bar while outlineSettings is true.
     */
    public static int CURRENT_OUTLINE_OPACITY = 255;
    /**
     * Last argument of makeBitmapByText in the watcher; false for a new text until its first
     * non-empty string, then true.
     */
    public static boolean lastValueValid;
    /**
     * Chooses whether the shared opacity bar and a color cell act on the outline or the fill;
     * textOption4 sets it and textOption3 clears it.
     */
    public static boolean outlineSettings;
    /**
     * Raised by the layout listener when the gap grows; closeEditText and onBackPressed act only
     * while it is set.
     */
    public static boolean isTextOptionsUp;
    /**
     * Lets a shrinking layout gap close the text options; panels that hide the keyboard on purpose
     * clear it first, so that shrink is not read as the user dismissing the options.
     */
    public static boolean permissionToCloseTextOptions = false;
    /**
     * Tool-row height stored when the keyboard opens, before the row is hidden; the layout
     * listener subtracts it from the container height to get CURRENT_KEYBOARD_TOP.
     */
    static int toolMenuHeight = 0;
    /**
     * Run flag of the cursor runnable, which reposts itself only while this is true; clearing it
     * and removing callbacks stops the blink.
     */
    public static boolean isupdateTimerThreadRun = false;
    /**
     * When true the cursor copies the position, doubled scale and angle of the last text image;
     * when false it sits at the canvas center with scale 1.
     */
    public static boolean cursorLookAtLastPlace = false;
    /**
     * Navigation bar height from getNavBarHeight; a layout gap equal to it means the keyboard is
     * gone.
     */
    public static int pomerajTastature = 0;
    /**
     * Previous and latest gap between the root view height and rootLayout height, compared on
     * every layout pass to tell whether the keyboard grew or shrank.
     */
    static int predhodnaVisinaTastature = 0;
    static int trenutnaVisinaTastature = 0;

    static int previousSelectedFont = -1;

    /**
     * Holds the value last passed to onCMSReady; initView sets it false.
     */
    public boolean isCMSReady;
    public ImageView toolOption1, toolOption2, toolOption3, toolOption4, toolOption5, toolOption6;
    /**
     * Field that receives keyboard input; its text is the text being edited.
     */
    public EditText hidenEdit;
    public ImageView progressBar;
    SeekBar opacitySeekBar, outlineSeekBar;
    FontAdapter fontAdapter;
    GridView gridTextColor;
    TextColorGridAdapter gridAdapter;
    LinearLayout opacitySlider;
    LinearLayout outlineSlider;
    RelativeLayout gridContainer;
    //Topmenu

    ImageButton buttonBack;
    ImageButton buttonFinish;

    //Menu
    ListView fontListView;
    Activity myActivity;
    private RelativeLayout bannerLayout;
    RelativeLayout rootLayout;
    //MainMenu
    LinearLayout mainMenuLayout;
    ImageView mainOption1, mainOption2, mainOption3, mainOption4, mainOption5, mainOption6;
    LinearLayout toolMenuLayout;
    //TextMenu
    RelativeLayout textManipulateLayout;
    RelativeLayout textLayout;
    ImageView textOption1, textOption2, textOption3, textOption4;
    //textUpOption
    ImageView textOption6;
    /**
     * Tells dialogClickListener which question was asked: 0 leaves the editor, 1 erases the
     * drawing.
     */
    int yesNoChooseMeaning;
    /**
     * Same object as this, used inside listeners; it is set in onCreate, so it is null before
     * then.
     */
    EditorActivity editorActivity;
    /**
     * Mode before the latest main click; when it equals currentMainType the same mode was clicked
     * again, which reopens that mode's add action.
     */
    int previousMainType;
    //Text manipulation
    Bitmap cursor;
    float cursorX;
    float cursorY;
    /**
     * Half-second slot number (uptimeMillis / 500) of the last blink step.
     */
    int previousTimeInSeconds;
    /**
     * Next blink step: true adds the cursor image, false removes it.
     */
    boolean blink;
    private Handler customHandler;
    private Runnable updateTimerThread;
    /**
     * Background for the chosen font row, parsed from Settings in initStaticValues.
     */
    int fontListColor;
    /**
     * Last text read by the watcher; textOption1 restarts the cursor only when it is empty.
     */
    String currentText = "";
    /**
     * Color-grid callback: re-renders the text at workArea.lastTextImagePosition with the picked
     * color as outline or fill, keeping its other options, and returns whether it rebuilt; any
     * exception yields false.
     */
    TextColorGridAdapter.CustomDialogInterface gridInterface = new TextColorGridAdapter.CustomDialogInterface() {
        @Override
        public boolean onClick(int color) {
            boolean made = false;
            try {
                if (workArea.getImage(workArea.lastTextImagePosition).resourceType == 2) {
                    TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                    String text = textOptions.text;

                    workArea.isFirstText = false;

                    if (EditorActivity.outlineSettings) {
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, EditorActivity.CURRENT_OUTLINE_OPACITY, color, textOptions.outlineWidth, true);
                        made = true;
                        // The picked outline color also becomes the current one for later text.
                        TelmeLix.CURRENT_OUTLINE_COLOR = color;
                    } else {
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, color, textOptions.font, EditorActivity.CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                        made = true;
                        // The fill color also tints the cursor, so the cursor matches the text.
                        TelmeLix.CURRENT_TEXT_COLOR = color;
                        changeCursorColor(color);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                made = false;
            }
            return made;
        }
    };
    /**
     * Lets the last-photo toast show once; a successful photo delete re-arms it.
     */
    boolean toastPhoto = true;
    /**
     * Top bar: Back asks for confirmation through dialogClickListener with meaning 0; Finish
     * captures the work area and opens FinishActivity.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                yesNoChooseMeaning = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                builder.setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();

            } else if (v.getId() == R.id.buttonFinish) {
                // The selection is cleared before the capture, so the snapshot holds the
                // composition without a selected image.
                workArea.nothingSelected();

                Bitmap bmp = getViewBitmap(workArea);
                if (bmp != null) {
                    // The capture is copied into TelmeLix.finishBitmap before the original is
                    // recycled. If the capture fails, the field keeps its previous value.
                    TelmeLix.finishBitmap = bmp.copy(bmp.getConfig(), true);
                    bmp.recycle();
                }
                Intent i = new Intent(EditorActivity.this, FinishActivity.class);
                startActivity(i);
                FinishActivity.setEditor(editorActivity);

                // Both modes go back to -1, so no main mode counts as already shown when the user
                // returns.
                currentMainType = -1;
                previousMainType = -1;
            }
        }

    };
    /**
     * Answers both yes/no dialogs; Yes acts on yesNoChooseMeaning, and an interstitial is offered
     * after an erase or after No.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    switch (yesNoChooseMeaning) {
                        case 0://Go back to main Activity
                            TelmeLix.isStartedFromEditor = false;
                            TelmeLix.resetToDefaults();

                            Intent i = new Intent(EditorActivity.this, MainActivity.class);
                            startActivity(i);

                            // The work area is emptied after MainActivity is started and before
                            // this activity finishes.
                            workArea.removeAllImages();

                            EditorActivity.this.finish();
                            break;
                        case 1://Erase Drawing
                            // The erase clears the drawing canvas with CLEAR mode and empties
                            // paths, paints and both undo lists together, since paths and paints
                            // are read by matching index, as in makeBitmap.
                            workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            workArea.paths.clear();
                            workArea.paints.clear();
                            workArea.undonePaints.clear();
                            workArea.undonePaths.clear();

                            // With every list now empty, undo and redo switch to their disabled
                            // icons.
                            editorActivity.toolOption4.setImageResource(getResources().getIdentifier( "icon_undo_button_disabled", "drawable", getPackageName()));
                            editorActivity.toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));

                            workArea.setDraw();
                            workArea.invalidate();

                            // In draw mode the last tool slot is the clear button (see the DRAW
                            // branch), so it is greyed once nothing is left.
                            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                getImageViewByNumber(Settings.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            }

                            if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                                CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                            }
                            break;
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                        CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                    }
                    break;
            }
        }
    };
    //Listeners for button in mainmenu
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        // Handles both footer rows: a tag from TelmeLix.FORMAT to TelmeLix.DRAW switches the main
        // mode and refills the tool row; any other tag is a tool action. previousMainType is taken
        // before currentMainType changes so a repeat click can be detected.
        @Override
        public void onClick(View v) {
            previousMainType = currentMainType;
            ImageView current = (ImageView) findViewById(v.getId());
            // Tags are parsed from toString, so both Integer and text tags work here.
            int type = Integer.parseInt(current.getTag().toString());

            // Each click leaves draw mode and clears the highlights of tool slots 1 and 3; the
            // DRAW, BRUSH and ERASE branches set them again.
            WorkAreaView.DRAW_MODE = false;
            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);

            if (type >= TelmeLix.FORMAT && type <= TelmeLix.DRAW) {//MainOptions
                // All main backgrounds are cleared and all tool slots hidden before the chosen
                // mode fills in its own slots.
                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, true).setBackgroundResource(android.R.color.transparent);
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }

                current.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                currentMainType = type;

                if (type == TelmeLix.FORMAT) {//Format
                    populateFormat();
                } else if (type == TelmeLix.PHOTO) {//Photo
                    // Only a repeat click on Photo opens MainActivity for more photos, with
                    // request code 1 handled in onActivityResult, and only outside single-photo
                    // mode and below MAX_PHOTOS.
                    if (previousMainType == currentMainType && !Settings.getInstance(getApplication()).isSinglePhoto()
                            && TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS) {
                        Intent i = new Intent(EditorActivity.this, MainActivity.class);
                        startActivityForResult(i, 1);
                    }
                    populatePhotoFooter();
                    // The type numbers passed to selectLastImageByType are 1 for photos, 0 for
                    // stickers and 2 for text, as in the trash branch.
                    workArea.selectLastImageByType(1);

                } else if (type == TelmeLix.STICKERS) {//Stickers
                    isSticker = true;
                    for (int i = 1; i <= Settings.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Settings.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Settings.stickersResIDs.get(i - 1).second);

                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    // The add dialog opens on entry when there are no stickers yet or on a repeat
                    // click, while the count is below MAX_PHOTOS, the same cap used for photos and
                    // text.
                    if ((TelmeLix.NUM_OF_STICKERS == 0 || previousMainType == currentMainType) && TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
                        openDialog(editorActivity, editorActivity, TelmeLix.ADD, false);
                    }
                    workArea.selectLastImageByType(0);

                } else if (type == TelmeLix.TEXT) {//Text
                    // The text mode fills its tool slots from stickersResIDs, as
                    // populateTextFooter does.
                    for (int i = 1; i <= Settings.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Settings.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Settings.stickersResIDs.get(i - 1).second);

                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    // As with stickers, the keyboard opens for the first text or on a repeat
                    // click, below the MAX_PHOTOS cap.
                    if ((TelmeLix.NUM_OF_TEXT == 0 || previousMainType == currentMainType) && TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
                        openKeyboardAndAllTextOptions();
                    }
                    workArea.selectLastImageByType(2);

                } else if (type == TelmeLix.DRAW) {//Draw

                    // Draw mode starts with slot 1 highlighted as the active tool.
                    WorkAreaView.DRAW_MODE = true;
                    workArea.setDraw();

                    getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

                    for (int i = 1; i <= Settings.drawResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Settings.drawResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Settings.drawResIDs.get(i - 1).second);

                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    // The last draw slot is the clear button; it shows disabled when there are
                    // neither paths nor undone paths.
                    if (getImageViewByNumber(Settings.drawResIDs.size(), false).getTag() == Integer.valueOf(TelmeLix.CLEAR) && workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                        getImageViewByNumber(Settings.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));

                    // Undo is enabled when paths exist and redo when undone paths exist.
                    editorActivity.toolOption4.setImageResource(workArea.paths.size() == 0 ? getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName())
                            : getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
                    editorActivity.toolOption5.setImageResource(workArea.undonePaths.size() == 0 ? getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName())
                            : getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));

                    //make Draw Color picker
                    Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);// Fill the canvas with the desired color
                    image.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);

                    // The color button in slot 2 is built by tinting: the 120 by 120 square of the
                    // current draw color is scaled to the mask and drawn with SRC_IN, so it shows
                    // only inside the mask's opaque pixels.
                    Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
                    Bitmap pomBM = Bitmap.createBitmap(mask.getWidth(), // Width
                            mask.getHeight(), // Height
                            Bitmap.Config.ARGB_4444 // Config
                    );

                    Canvas c = new Canvas(pomBM);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    p.setFilterBitmap(true);
                    p.setDither(false);

                    Matrix matrix = new Matrix();
                    c.drawBitmap(mask, matrix, p);

                    matrix = new Matrix();
                    // The factors map the 120-pixel square onto the mask; a 90 by 90 mask gives
                    // 0.75 on both axes.
                    matrix.postScale(((float) mask.getWidth() / image.getWidth()), ((float) mask.getHeight() / image.getHeight()));

                    Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                    p.setXfermode(srcIn);

                    c.drawBitmap(image, matrix, p);

                    matrix = new Matrix();

                    // DST_OVER draws the icon_pick_color image behind what is already on the
                    // canvas, so the tinted mask stays on top.
                    Xfermode DstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
                    p.setXfermode(DstOver);

                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
                    c.drawBitmap(bmp, matrix, p);

                    // The view gets a copy, so all four temporary bitmaps can be recycled below.
                    getImageViewByNumber(2, false).setImageBitmap(pomBM.copy(pomBM.getConfig(), true));

                    image.recycle();
                    mask.recycle();
                    pomBM.recycle();
                    bmp.recycle();
                }
            } else {//Tool Optons
                // Tool clicks store their view in currentImage; the trash branches later change
                // its icon.
                currentImage = (ImageView) findViewById(v.getId());
                type = Integer.parseInt(currentImage.getTag().toString());

                // Aspect, background, frame and sticker tools open a CustomDialog of the tag's
                // type.
                if (type == TelmeLix.ASPECT || type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME || type == TelmeLix.STICKERS) {
                    openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);

                } else if (type == TelmeLix.FILTER) {

                    // Filters apply to photos only; with nothing selected the last photo is
                    // selected first.
                    if (workArea.isImageSelected()) {
                        if (workArea.getSelectedImage().resourceType == 1) {
                            openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    } else {
                        workArea.selectLastImageByType(1);
                        if (workArea.getSelectedImage().resourceType == 1) {
                            openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    }

                } else if (type == TelmeLix.DUPLICATE) {
                    // Duplicate re-adds a copy of the selected image with its own bitmaps, flip
                    // flags, filter position and path, so later edits to one do not touch the
                    // other.
                    if (workArea.isImageSelected()) {
                        workArea.lookAtLastValues = true;
                        // The copy lands 40 pixels right and down of the last position, wrapping
                        // with the modulo: lastX 1050 on a 1080-wide area becomes 10.
                        workArea.lastX = (workArea.lastX + 40) % workArea.getWidth();
                        workArea.lastY = (workArea.lastY + 40) % workArea.getHeight();

                        WorkAreaView.Img image = workArea.getSelectedImage();
                        if (image.b != null) {
                            Bitmap bmp = image.b.copy(image.b.getConfig(), true);
                            String path = image.path;
                            boolean added = workArea.addImage(bmp.copy(bmp.getConfig(), true), image.resourceType, image.characteristic);
                            // The source comes from nativeBitmap when one exists; otherwise b is
                            // copied in its place.
                            if (image.nativeBitmap != null) {
                                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
                            } else {
                                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = image.b.copy(image.b.getConfig(), true);
                            }
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = image.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = image.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = image.filterPosition;

                            workArea.selectLastImageByType(image.resourceType);

                            workArea.getImage(workArea.getNumOfImages() - 1).path = path;

                            if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
                                getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
                            }

                            // Only text copies raise NUM_OF_TEXT here, and only when addImage
                            // reported success.
                            if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == 2)
                                if (added) TelmeLix.NUM_OF_TEXT++;

                            // bmp was only the source for the copies above, so it is recycled once
                            // they exist.
                            if (bmp != null) {
                                bmp.recycle();
                            }
                        }
                    }
                } else if (type == TelmeLix.TRASH) {
                    // Trash looks at the type of the last image in the work area, then removes the
                    // selected image of that kind; each kind has its own rule for the last
                    // remaining item.
                    if (workArea.getLastImage() != null) {
                        int resourceType = workArea.getLastImage().resourceType;

                        if (resourceType == 1) {//Delete photo
                            // The photo count is refreshed from the work area first; at least one
                            // photo must stay, so with one left the delete is refused, and with
                            // two the delete leaves one and the trash icon turns disabled.
                            int countPhotos = workArea.countImagesByType(1);
                            TelmeLix.NUM_OF_SELECTED_IMAGES = countPhotos;
                            if (countPhotos <= 1) {
                                if (toastPhoto) {
                                    toastPhoto = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else {
                                if (countPhotos == 2) {
                                    currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                }
                                toastPhoto = true;
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);


                            }
                        } else if (resourceType == 0) {//Delete Sticker
                            // A count of 0 only shows a toast; deleting the only sticker disables
                            // trash and moves the footer to the type of whatever image is now
                            // last, text or else photo.
                            if (TelmeLix.NUM_OF_STICKERS == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_STICKERS == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);

                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));

                                // Reading images at size - 1 relies on at least one image
                                // remaining, as the photo rule above keeps one photo from trash.
                                int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                                if (resType == 2) {
                                    workArea.selectLastImageByType(2);
                                    populateTextFooter();
                                } else {
                                    workArea.selectLastImageByType(1);
                                    populatePhotoFooter();
                                }
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }
                        } else if (resourceType == 2) {//Delete Text
                            // Same rule for text: after the last text is deleted the footer moves
                            // to photo or sticker mode by the type now last.
                            if (TelmeLix.NUM_OF_TEXT == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_TEXT == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);

                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));

                                int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                                if (resType == 1) {
                                    workArea.selectLastImageByType(1);
                                    populatePhotoFooter();
                                } else {
                                    workArea.selectLastImageByType(0);
                                    populateStickerFooter();
                                }
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(resourceType);
                            }

                        }

                        if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                            CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                        }
                    }

                } else if (type == TelmeLix.ADD && currentMainType == TelmeLix.PHOTO) {// ADD PHOTO
                    // MAX_PHOTOS caps the photo count; at the cap a toast is shown instead of the
                    // picker.
                    if (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS) {
                        Toast.makeText(getApplicationContext(), getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(EditorActivity.this, MainActivity.class);
                        startActivityForResult(i, 1);
                    }

                } else if (type == TelmeLix.ADD && currentMainType == TelmeLix.STICKERS) {// ADD STICKER
                    if (TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
                        openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);
                    }
                } else if (type == TelmeLix.EDIT && currentMainType == TelmeLix.STICKERS) {// edit sticker
                    // Editing a sticker needs a selected sticker; other selections are ignored.
                    if (workArea.isImageSelected()) {
                        if (workArea.getSelectedImage().resourceType == 0) {
                            openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    }
                } else if (type == TelmeLix.ADD && currentMainType == TelmeLix.TEXT) {// ADD Text
                    if (TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
                        openKeyboardAndAllTextOptions();
                    }
                } else if (type == TelmeLix.EDIT && currentMainType == TelmeLix.TEXT) {// Edit Text
                    // Editing reloads the selected text: the top buttons hide, onTextSelected
                    // copies the text's options into TelmeLix, and the window leaves fullscreen
                    // with adjustResize so the keyboard resizes the layout.
                    if (workArea.getSelectedImage() != null) {
                        if (workArea.getSelectedImage().resourceType == 2) {
                            if (workArea.getSelectedImage().characteristic != null) {
                                changeVisibilityToUpperButtons(false);

                                selectOnlyOneTextOption(textOption1);

                                TextOptions textOptions = (TextOptions) workArea.getSelectedImage().characteristic;
                                onTextSelected();

                                String currentText = textOptions.text;
                                workArea.isFirstText = false;
                                // Set before the text is put back, so the watcher rebuilds it from
                                // its own options rather than the current ones.
                                startFromEditText = true;
                                hidenEdit.setText(currentText);
                                // The caret goes to the end, so typing appends to the existing
                                // text.
                                hidenEdit.setSelection(currentText.length());

                                // Both flags make the rebuilt text and the cursor take the last
                                // text image's placement.
                                workArea.lookAtLastValues = true;
                                cursorLookAtLastPlace = true;
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                                textManipulateLayout.setVisibility(View.VISIBLE);
                                mainMenuLayout.setVisibility(View.GONE);
                                toolMenuLayout.setVisibility(View.GONE);

                                hidenEdit.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                } else if (type == TelmeLix.FLIPX || type == TelmeLix.FLIPY) {
                    // Flip mirrors the selected image with a -1 scale on one axis and toggles the
                    // matching flag, so two flips on one axis cancel; the image is then re-added
                    // as a copy and the old one removed.
                    try {
                        if (workArea.isImageSelected()) {
                            Matrix matrix;
                            WorkAreaView.Img image = workArea.getSelectedImage();
                            String path = image.path;

                            matrix = new Matrix();
                            if (type == TelmeLix.FLIPX) {
                                matrix.preScale(-1, 1);
                                if (image.flipX)
                                    image.flipX = false;
                                else
                                    image.flipX = true;
                            } else {
                                matrix.preScale(1, -1);
                                if (image.flipY)
                                    image.flipY = false;
                                else
                                    image.flipY = true;
                            }

                            int resourceType = image.resourceType;
                            // As in the other re-add paths, lastAngle and lookAtLastValues are set
                            // before addImage; here lastAngle takes the negated angle.
                            workArea.lastAngle = -image.angle;
                            workArea.lookAtLastValues = true;

                            // nativeBitmap keeps the image as it was before the first flip; later
                            // flips leave it as is, and setImageWithFilter re-applies the flags to
                            // it.
                            if (image.nativeBitmap == null) {
                                image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
                            }

                            image.b = Bitmap.createBitmap(image.b.copy(image.b.getConfig(), true),
                                    0, 0, image.b.getWidth(), image.b.getHeight(), matrix, true);

                            // The matching counter is lowered here because the image is replaced
                            // by a re-added copy rather than changed in place. Keep this paired
                            // with the addImage call below, which counts photos and stickers but
                            // not text.
                            if (image.resourceType == 1)
                                TelmeLix.NUM_OF_SELECTED_IMAGES--;
                            else if (image.resourceType == 0)
                                TelmeLix.NUM_OF_STICKERS--;

                            workArea.addImage(image.b.copy(image.b.getConfig(), true), image.resourceType, image.characteristic);

                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = image.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = image.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).path = path;

                            // The old image is removed only after its copy exists, and selection
                            // then moves to the newest image of the same type.
                            workArea.removeImage(image);

                            workArea.invalidate();
                            workArea.selectLastImageByType(resourceType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (type == TelmeLix.BRUSH) {
                    // Brush and eraser share the highlight: each clears the other's slot (1 or 3)
                    // and highlights its own before opening its settings dialog.
                    WorkAreaView.DRAW_MODE = true;
                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                    currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

                    openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);

                } else if (type == TelmeLix.DRAW_COLOR) {
                    openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);

                } else if (type == TelmeLix.ERASE) {
                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                    currentImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));

                    openDialog(editorActivity, editorActivity, Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (type == TelmeLix.CLEAR) {
                    // The clear confirmation opens only when there is something to erase or redo;
                    // meaning 1 sends Yes to the erase branch.
                    if (workArea.paths.size() != 0 || workArea.undonePaths.size() != 0) {
                        yesNoChooseMeaning = 1;
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                        builder.setMessage(getString(R.string.EraseDrawingMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                                .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                    }

                    workArea.setDraw();
                } else if (type == TelmeLix.UNDO) {
                    workArea.onClickUndo();
                } else if (type == TelmeLix.REDO) {
                    workArea.onClickRedo();
                }
            }
        }
    };
    //Listeners for text option
    View.OnClickListener textOptionClickListener = new View.OnClickListener() {

        // Text panel buttons: 6 closes, 2 shows fonts, 3 fill color, 4 outline color, 1 the
        // keyboard. Buttons 2 to 4 stop the blink and remove the cursor image (type 4), and
        // buttons 1 to 4 set startFromEditText and cursorLookAtLastPlace so later changes go to
        // the text being edited.
        @Override
        public void onClick(View view) {
            // Close stops the cursor and calls closeEditText with permission granted; if no text
            // is left to select, the footer falls back to the type of the last image.
            if (view.getId() == R.id.textOption6) {// close text option
                if (isupdateTimerThreadRun) {
                    isupdateTimerThreadRun = false;
                    customHandler.removeCallbacks(updateTimerThread);

                    workArea.removeLastImageByType(4);
                }

                changeVisibilityToUpperButtons(true);
                permissionToCloseTextOptions = true;
                closeEditText();


                if (workArea.selectLastImageByType(2) == null) {//If there is no selected text
                    int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                    if (resType == 1) {
                        workArea.selectLastImageByType(1);
                        populatePhotoFooter();
                    } else {
                        workArea.selectLastImageByType(0);
                        populateStickerFooter();
                    }
                }
                
                if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                    CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                }

            } else if (view.getId() == R.id.textOption2) {//Font List
                // Permission is withdrawn before closeKeyboard, so the layout listener does not
                // read the shrinking gap as the user dismissing the options.
                permissionToCloseTextOptions = false;

                if (isupdateTimerThreadRun) {
                    isupdateTimerThreadRun = false;
                    customHandler.removeCallbacks(updateTimerThread);
                }
                // The cursor image is removed even when the timer was already stopped, since the
                // last blink step may have left it on the canvas.
                workArea.removeLastImageByType(4);

                startFromEditText = true;
                cursorLookAtLastPlace = true;

                closeKeyboard();

                fontListView.setVisibility(View.VISIBLE);
                gridContainer.setVisibility(View.GONE);
                outlineSlider.setVisibility(View.GONE);
                opacitySlider.setVisibility(View.GONE);

                selectOnlyOneTextOption(textOption2);
                textLayout.requestLayout();

            } else if (view.getId() == R.id.textOption3) {//Text Color
                permissionToCloseTextOptions = false;

                if (isupdateTimerThreadRun) {
                    isupdateTimerThreadRun = false;
                    customHandler.removeCallbacks(updateTimerThread);
                }
                workArea.removeLastImageByType(4);

                // outlineSettings false makes the color grid and the opacity bar act on the fill.
                outlineSettings = false;
                startFromEditText = true;
                cursorLookAtLastPlace = true;

                closeKeyboard();

                gridContainer.setVisibility(View.VISIBLE);
                fontListView.setVisibility(View.GONE);
                outlineSlider.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.VISIBLE);
                opacitySlider.setVisibility(View.VISIBLE);
                opacitySlider.requestLayout();

                selectOnlyOneTextOption(textOption3);
                textLayout.requestLayout();

                Resources r = new Resources();
                gridAdapter = new TextColorGridAdapter(editorActivity, r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
                gridTextColor.setAdapter(gridAdapter);

                // The grid's bottom padding is one main-menu height here and two in the outline
                // panel, where both sliders show.
                gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());


                // setProgress fires onProgressChanged, which re-renders the text with the stored
                // fill opacity; failures here are only printed.
                try {
                    TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                    opacitySeekBar.setProgress(textOptions.textOpacity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (view.getId() == R.id.textOption4) {//Outline Color
                permissionToCloseTextOptions = false;

                if (isupdateTimerThreadRun) {
                    isupdateTimerThreadRun = false;
                    customHandler.removeCallbacks(updateTimerThread);
                }

                workArea.removeLastImageByType(4);

                // outlineSettings true makes the color grid and the opacity bar act on the
                // outline.
                outlineSettings = true;
                startFromEditText = true;
                cursorLookAtLastPlace = true;

                closeKeyboard();

                outlineSlider.setVisibility(View.VISIBLE);
                gridContainer.setVisibility(View.VISIBLE);
                opacitySlider.setVisibility(View.VISIBLE);
                fontListView.setVisibility(View.GONE);
                outlineSeekBar.setVisibility(View.VISIBLE);
                opacitySeekBar.setVisibility(View.VISIBLE);

                selectOnlyOneTextOption(textOption4);
                textLayout.requestLayout();

                Resources r = new Resources();
                gridAdapter = new TextColorGridAdapter(editorActivity, r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
                gridTextColor.setAdapter(gridAdapter);

                gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2);

                try {
                    TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                    opacitySeekBar.setProgress(textOptions.outlineOpacity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (view.getId() == R.id.textOption1) {//Keyboard
                // While the options panel is down, a later keyboard shrink may close it; while it
                // is up, the permission stays as the other panels left it.
                if (!isTextOptionsUp) permissionToCloseTextOptions = true;

                // An empty text restarts the blinking cursor, because the watcher starts it only
                // when the text changes to empty.
                if (currentText.equals("")) {
                    isupdateTimerThreadRun = true;
                    customHandler.postDelayed(updateTimerThread, 0);
                }

                selectOnlyOneTextOption(textOption1);

                startFromEditText = true;
                cursorLookAtLastPlace = true;

                // Only with the keyboard hidden: the panels make room, the container fills the
                // screen again and the keyboard is shown for hidenEdit.
                if (!isKeyboardVisible) {
                    textManipulateLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    mainMenuLayout.setVisibility(View.GONE);
                    toolMenuLayout.setVisibility(View.GONE);

                    hidenEdit.requestFocus();

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(params);
                    container.requestLayout();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

                    isKeyboardVisible = true;
                    TelmeLix.dontDrawText = false;
                }
            }
        }
    };

    /**
     * Order matters: initStaticValues resets the statics and picks CURRENT_ASPECT and
     * CURRENT_FONT, initView wires the views and listeners, and initFooters then reads
     * CURRENT_ASPECT for the aspect button. Canvas sizing waits for onWindowFocusChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStaticValues();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_editor);

        darkSoftKey();

        // The editor starts fullscreen; the text modes switch to FORCE_NOT_FULLSCREEN while
        // typing, and closeEditText switches back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        darkSoftKey();

        //Find navbar height on devices
        pomerajTastature = getNavBarHeight(this);
        // The navigation bar height seeds both stored gaps, so a first layout pass whose gap is
        // only the navigation bar counts as no change.
        trenutnaVisinaTastature = pomerajTastature;
        predhodnaVisinaTastature = pomerajTastature;

        initView();
        initFooters();

        // With mainCount 4 the format button leads the main row, and its tools are shown at once.
        if (Settings.getInstance(getApplicationContext()).mainCount == 4) {
            populateFormat();
        }

        editorActivity = this;
        myActivity = this;
        TelmeLix.isStartedFromEditor = true;

        workArea = (WorkAreaView) findViewById(R.id.workArea);
        workArea.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);


        currentMainType = -1;
        previousMainType = -1;
    }

    /**
     * Runs the one-time setup at the first focus, once the containers have sizes: set the aspect,
     * which sizes centerContainer, arrange the intent's photos with orderImages and init the work
     * area with them. The starting intent must carry an "all_path" string array.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstIn) {
            setAspectRation(TelmeLix.CURRENT_ASPECT);

            String[] allPath = getIntent().getStringArrayExtra("all_path");

            // An aspect of "4:3" gives width 4 and height 3, so orderImages gets a ratio of 1.333.
            int width = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[0]);
            int height = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[1]);
            int[] rez = orderImages(allPath.length, (double) width / (double) height);

            workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
            workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);

            //Make init images
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
            rotate.setRepeatCount(200);
            progressBar.startAnimation(rotate);

            // firstInit is true only around this init call; onActivityResult calls init without it
            // and with a null grid.
            WorkAreaView.firstInit = true;
            workArea.setListener(this);

            ArrayList<String> imagesPath = new ArrayList<String>();
            for (String a : allPath)
                imagesPath.add(a);
            workArea.init(imagesPath, rez);

            WorkAreaView.firstInit = false;
            workArea.setEditorActivity(this);
            firstIn = false;
            centerContainer.requestLayout();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Puts the banner view for the banner action id into bannerLayout, replacing any earlier one.
     */
    @Override
    public void bannerAvaiableForActionID(String actionId) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

        if (banner != null) {
            bannerLayout.removeAllViews();
            bannerLayout.addView(banner);
            bannerLayout.requestFocus();
        }

        super.bannerAvaiableForActionID(actionId);
    }

    /**
     * Returns two grid counts for numOfImages photos at width/height ratio aspect. Square: 2
     * photos give {2,1}, more give the rounded-up square root twice, so 5 gives {3,3}. One photo
     * gives {1,1}. Otherwise rez[1] = round(n / (aspect + 1)) and rez[0] = round(n / rez[1]), and
     * one is raised if the product falls short: 5 at 16:9 gives {3,2}; 7 at 0.4 gives {1,5}, then
     * {2,5}.
     */
    public int[] orderImages(int numOfImages, double aspect) {
        int[] rez = new int[2];
        if (aspect == 1 && numOfImages == 2) {
            rez[0] = 2;
            rez[1] = 1;
            return rez;
        }
        if (aspect == 1 && numOfImages > 1) {
            rez[0] = (int) (Math.sqrt(numOfImages))
                    + (Math.sqrt(numOfImages) - (int) Math.sqrt(numOfImages) == 0 ? 0 : 1);
            rez[1] = (int) (Math.sqrt(numOfImages))
                    + (Math.sqrt(numOfImages) - (int) Math.sqrt(numOfImages) == 0 ? 0 : 1);
            return rez;
        }
        if (numOfImages == 1) {
            rez[0] = 1;
            rez[1] = 1;
            return rez;
        }
        rez[1] = (int) (((float) numOfImages / (aspect + 1)) + 0.5);
        // rez[1] rounds to 0 when n / (aspect + 1) is below 0.5, as for 2 photos at 4:1; the
        // divisor then falls back to 1, giving {2,0}, and the check below raises it to {2,1}.
        rez[0] = (int) (((float) numOfImages / (rez[1] > 0 ? rez[1] : 1)) + 0.5);

        if (rez[0] * rez[1] < numOfImages) {
            if (aspect < 1)
                rez[0]++;
            else
                rez[1]++;
        }

        return rez;
    }

    @Override
    public void onCMSReady(boolean succes) {
        isCMSReady = succes;
        super.onCMSReady(succes);
    }

    /**
     * Looks up and wires every view; the layout listener, cursor runnable, text watcher, font list
     * and seek bars made here share the static text state with the click listeners. It must run
     * after setContentView.
     */
    public void initView() {
        isCMSReady = false;
        bannerLayout = (RelativeLayout) findViewById(R.id.adView);

        progressBar = (ImageView) findViewById(R.id.progressBar);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Runs on every layout pass to track the keyboard: the gap between the root view height
        // and rootLayout height covers the keyboard and navigation bar. A shrinking gap closes the
        // text options when permitted, a growing one marks them up, and a gap equal to the
        // navigation bar height grants permission again.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                predhodnaVisinaTastature = trenutnaVisinaTastature;
                // The keyboard top is the container height minus the tool-row height stored on
                // opening; closeKeyboard places the text panel there.
                TelmeLix.CURRENT_KEYBOARD_TOP = container.getHeight() - toolMenuHeight;

                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                trenutnaVisinaTastature = heightDiff;

                // KEYBOARD_MAX keeps the largest gap seen, so closeKeyboard can reserve the full
                // keyboard height for the options panel.
                if (heightDiff >= TelmeLix.KEYBOARD_MAX) {
                    TelmeLix.KEYBOARD_MAX = heightDiff;
                }

                if (trenutnaVisinaTastature < predhodnaVisinaTastature) // Keyboard got smaller
                {
                    if (permissionToCloseTextOptions && isTextOptionsUp) {
                        closeEditText();

                        // Reading images at size - 1 expects at least one image in the work area.
                        if (workArea.selectLastImageByType(2) == null) {//If there is no selected text
                            int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                            if (resType == 1) {
                                workArea.selectLastImageByType(1);
                                populatePhotoFooter();
                            } else {
                                workArea.selectLastImageByType(0);
                                populateStickerFooter();
                            }
                        }

                        if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                            CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                        }

                    }
                } else if (trenutnaVisinaTastature > predhodnaVisinaTastature) { // Keyboard got bigger
                    isKeyboardVisible = true;
                    isTextOptionsUp = true;
                    permissionToCloseTextOptions = true;
                }
                // Back at the gap of the navigation bar alone, the keyboard is gone, so a later
                // shrink may close the options again.
                if (trenutnaVisinaTastature == pomerajTastature) {
                    permissionToCloseTextOptions = true;
                }
            }
        });

        mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);

        textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);

        container = (RelativeLayout) findViewById(R.id.Container);
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);

        opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
        outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);

        // Main and tool slots share mainButtonClickListener; their tags, not the views, choose the
        // action.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
        }

        toolOption1 = (ImageView) findViewById(R.id.toolOption1);
        toolOption2 = (ImageView) findViewById(R.id.toolOption2);
        toolOption3 = (ImageView) findViewById(R.id.toolOption3);
        toolOption4 = (ImageView) findViewById(R.id.toolOption4);
        toolOption5 = (ImageView) findViewById(R.id.toolOption5);
        toolOption6 = (ImageView) findViewById(R.id.toolOption6);

        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }

        textOption1 = (ImageView) findViewById(R.id.textOption1);
        textOption2 = (ImageView) findViewById(R.id.textOption2);
        textOption3 = (ImageView) findViewById(R.id.textOption3);
        textOption4 = (ImageView) findViewById(R.id.textOption4);
        textOption6 = (ImageView) findViewById(R.id.textOption6);

        textOption1.setOnClickListener(textOptionClickListener);
        textOption2.setOnClickListener(textOptionClickListener);
        textOption3.setOnClickListener(textOptionClickListener);
        textOption4.setOnClickListener(textOptionClickListener);
        textOption6.setOnClickListener(textOptionClickListener);
        //Cursor config
        customHandler = new Handler();

        previousTimeInSeconds = 0;
        blink = true;

        // The cursor drawable is scaled to 30 by 120 without filtering, then tinted with the
        // current text color.
        cursor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cursor", "drawable", getPackageName()));
        cursor = Bitmap.createScaledBitmap(cursor, 30, 120, false);

        changeCursorColor(TelmeLix.CURRENT_TEXT_COLOR);
        
        // Reposts itself with no delay while isupdateTimerThreadRun is true, acting only when the
        // half-second slot uptimeMillis / 500 changes, so the cursor shows for one half second and
        // hides for the next. At 12,345 ms the slot is 24; the next step comes at 12,500 ms, slot
        // 25.
        updateTimerThread = new Runnable() {
            public void run() {
                if (isupdateTimerThreadRun) {
                    // For a new text the cursor sits at the canvas center, 540 by 400 for a 1080
                    // by 800 container.
                    cursorX = centerContainer.getWidth() / 2;
                    cursorY = centerContainer.getHeight() / 2;

                    int halfSec = (int) (SystemClock.uptimeMillis() / 500);
                    if (previousTimeInSeconds != halfSec) {
                        if (blink) {
                            workArea.lookAtLastValues = true;
                            if (!cursorLookAtLastPlace) {
                                workArea.lastX = cursorX;
                                workArea.lastY = cursorY;
                                workArea.lastScaleY = 1;
                                workArea.lastScaleX = 1;
                                workArea.lastAngle = 0;
                            } else {
                                WorkAreaView.Img image = workArea.getLastImageByType(2);
                                if (image != null) {
                                    workArea.lastX = image.getCenterX();
                                    workArea.lastY = image.getCenterY();
                                    // The cursor copies the last text image's center and angle, at
                                    // twice its scale.
                                    workArea.lastScaleX = image.getScaleX() * 2;
                                    workArea.lastScaleY = image.getScaleY() * 2;
                                    workArea.lastAngle = image.getAngle();
                                }
                            }

                            // The cursor is added as resource type 4, the type every cursor
                            // removal in this class targets.
                            workArea.addImage(cursor, 4, null);
                            workArea.invalidate();
                        } else {
                            workArea.removeLastImageByType(4);
                        }
                        blink = !blink;
                        previousTimeInSeconds = halfSec;
                    }

                    customHandler.postDelayed(this, 0);
                    isupdateTimerThreadRun = true;
                }
            }

        };
        //hiden edit
        hidenEdit = (EditText) findViewById(R.id.hidenEdit);
        // The watcher's afterTextChanged decides where typed text goes: with startFromEditText and
        // a text image at lastTextImagePosition, that image is rebuilt with its own fill, font and
        // outline but the current opacities; in every other case a text is built from the TelmeLix
        // current values.
        hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hidenEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = currentText = hidenEdit.getText().toString();

                // Any character stops the blinking cursor and removes its image; emptying the
                // field starts the cursor again.
                if (text.length() > 0) {
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);

                        workArea.removeLastImageByType(4);
                    }
                } else {
                    if (!isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = true;
                        customHandler.postDelayed(updateTimerThread, 0);
                    }
                }

                if (startFromEditText) {
                    // lastTextImagePosition is -1 for a new text, as openKeyboardAndAllTextOptions
                    // sets it, which sends edits to the else branch.
                    if ((!(workArea.lastTextImagePosition == -1) && !(workArea.getImage(workArea.lastTextImagePosition) == null))) {
                        if (workArea.getImage(workArea.lastTextImagePosition).resourceType == 2) {
                            TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;

                            workArea.isFirstText = false;
                            workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, lastValueValid);

                            lastValueValid = true;
                            cursorLookAtLastPlace = true;

                            // A cursor left by the last blink step is removed once the text image
                            // is rebuilt.
                            workArea.removeLastImageByType(4);

                            if (text.equals("")) TelmeLix.CURRENT_TEXT = "Sample text";

                            fontAdapter.setTextForAdapter();
                        }
                    } else {
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);

                        if (!text.equals("")) {
                            lastValueValid = true;
                            cursorLookAtLastPlace = true;
                        } else TelmeLix.CURRENT_TEXT = "Sample text";

                        fontAdapter.setTextForAdapter();

                        workArea.addImage(cursor, 4, null);
                        workArea.removeLastImageByType(4);
                    }
                } else {
                    // Without startFromEditText, each change rebuilds from the TelmeLix current
                    // values, and an emptied field sets CURRENT_TEXT to "Sample text".
                    workArea.makeBitmapByText(text, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT, CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);

                    if (!text.equals("")) {
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                    } else TelmeLix.CURRENT_TEXT = "Sample text";

                    fontAdapter.setTextForAdapter();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        //font list
        fontListView = (ListView) findViewById(R.id.fontListView);
        // A font row click highlights that row, greys the other laid-out rows, stores the row's
        // font in CURRENT_FONT and the preferences, and re-renders the tracked text with it.
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                view.setSelected(true);

                TextView textViewItem = (TextView) view.findViewById(R.id.fontTextView);
                view.setBackgroundColor(fontListColor);

                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (i != position) {
                        View v = parent.getChildAt(i);

                        v.setBackgroundColor(Color.TRANSPARENT);
                        TextView textView = (TextView) v.findViewById(R.id.fontTextView);
                        textView.setTextColor(Color.parseColor("#" + Settings.fontSelectionNotSelectedColor));
                    }
                }

                TelmeLix.CURRENT_FONT_POSITION = position;
                // The row's tag, read as a string, is the font value stored and passed to
                // makeBitmapByText below.
                String font = String.valueOf(textViewItem.getTag());

                if (!(workArea.lastTextImagePosition == -1)
                        && !(workArea.getImage(workArea.lastTextImagePosition) == null)) {
                    if (workArea.getImage(workArea.lastTextImagePosition).resourceType == 2) {
                        TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                        String text = textOptions.text;

                        workArea.isFirstText = false;
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, textOptions.outlineWidth, true);
                    }
                }

                TelmeLix.CURRENT_FONT = font;
                shared(FontValue, font);

                fontAdapter.notifyDataSetChanged();
                fontAdapter.notifyDataSetInvalidated();
            }
        });

        try {
            // Three built-in styles come first with id -1, then each Settings font numbered from
            // 3, so the array holds the font count plus three; 2 fonts give 5 rows.
            FontItem[] ObjectItemData = new FontItem[Settings.getInstance(getApplicationContext()).getFonts().size() + 3];

            ObjectItemData[0] = new FontItem(-1, "normal", "normal", getApplicationContext());
            ObjectItemData[1] = new FontItem(-1, "bold", "bold", getApplicationContext());
            ObjectItemData[2] = new FontItem(-1, "italic", "italic", getApplicationContext());

            int i = 3;
            for (Font f : Settings.getInstance(getApplicationContext()).getFonts()) {
                ObjectItemData[i] = new FontItem(i, f.getName(), f.getFile(), getApplicationContext());
                i++;
            }
            
            fontAdapter = new FontAdapter(this, R.layout.item_font, ObjectItemData);

            ListView listViewItems = new ListView(this);
            listViewItems.setAdapter(fontAdapter);

            fontListView.setAdapter(fontAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Text color
        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        gridTextColor = (GridView) findViewById(R.id.gridTextColor);

        Resources r = new Resources();

        gridAdapter = new TextColorGridAdapter(this, r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true), gridInterface);
        gridTextColor.setAdapter(gridAdapter);

        //Seek bar
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
        // Max 255 matches the 0 to 255 opacity range written to CURRENT_OPACITY or
        // CURRENT_OUTLINE_OPACITY.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The shared bar writes the outline opacity in outline mode and the fill opacity
                // otherwise; the tracked text is then re-rendered with both values.
                if (outlineSettings)
                    CURRENT_OUTLINE_OPACITY = progress;
                else
                    CURRENT_OPACITY = progress;

                // The position is checked against the image count before getImage is called.
                if (!(workArea.lastTextImagePosition == -1) && workArea.lastTextImagePosition < workArea.getNumOfImages()) {
                    if (workArea.getImage(workArea.lastTextImagePosition).resourceType == 2) {
                        TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                        String text = textOptions.text;

                        workArea.isFirstText = false;
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                    }
                }
            }
        });

        outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
        // Range 0 to 1000, turned into a width by progress / 50 with integer division, so widths
        // run 0 to 20; the default 100 gives 2, and 249 gives 4.
        outlineSeekBar.setMax(1000);
        outlineSeekBar.setProgress(100);
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TelmeLix.CURRENT_OUTLINE_WIDTH = progress / 50;

                if (!(workArea.lastTextImagePosition == -1) && workArea.lastTextImagePosition < workArea.getNumOfImages()) {
                    if (workArea.getImage(workArea.lastTextImagePosition).resourceType == 2) {
                        TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;
                        String text = textOptions.text;

                        workArea.isFirstText = false;
                        workArea.makeBitmapByText(text, CURRENT_OPACITY, textOptions.textColor, textOptions.font, CURRENT_OUTLINE_OPACITY, textOptions.outlineColor, TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                    }
                }
            }
        });


    }

    /**
     * Statics outlive an activity instance within the process, so every onCreate resets them
     * before the views read them. It also picks CURRENT_ASPECT: for a single photo, the Settings
     * aspect closest to the EXIF-rotated photo's ratio; otherwise the saved aspect or the first
     * one listed.
     */
    public void initStaticValues() {
        firstIn = true;
        startFromEditText = false;
        isKeyboardVisible = false;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;

        lastValueValid = false;
        outlineSettings = false;
        isTextOptionsUp = false;
        permissionToCloseTextOptions = false;

        TelmeLix.CURRENT_BACKGROUND = Color.parseColor("#" + Settings.defaultBackgroundColor);

        TelmeLix.CURRENT_TEXT_COLOR = Color.parseColor("#" + Settings.defaultFontColor);
        TelmeLix.CURRENT_OUTLINE_COLOR = Color.parseColor("#" + Settings.defaultFontStrokeColor);
        TelmeLix.DEFAULT_OUTLINE_COLOR = Color.parseColor("#" + Settings.defaultFontStrokeColor);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Brush and eraser strokes start at a fiftieth of the screen width: 21 pixels on a
        // 1080-wide screen, cut from 21.6.
        TelmeLix.CURRENT_BRUSH_STROKE = (int) ((float) metrics.widthPixels / 50);
        TelmeLix.CURRENT_ERASE_STROKE = (int) ((float) metrics.widthPixels / 50);

        fontListColor = Color.parseColor("#" + Settings.fontSelectionSelectedBackgroundColor);

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_APPEND);
        // A 4000 by 3000 photo has ratio 1.333; against 1:1, 4:3 and 16:9 the differences are
        // 0.333, 0 and 0.444, so 4:3 is chosen. minValue starts at 100, so the first aspect with a
        // smaller difference starts the search.
        if (TelmeLix.allPaths.length == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(TelmeLix.allPaths[0], options);
            bitmap = ExifUtil.rotateBitmap(TelmeLix.allPaths[0], bitmap);
            // A photo that can't be decoded counts as square.
            double aspectImage = 1;

            if (!(bitmap == null)) {
                aspectImage = (double) bitmap.getWidth() / (double) bitmap.getHeight();
                bitmap.recycle();
            }

            double minValue = 100;
            double aspect;
            String bestAspect = "";
            for (String as : Settings.getInstance(getApplicationContext()).getAspects()) {
                aspect = Double.parseDouble(as.split(":")[0]) / Double.parseDouble(as.split(":")[1]);
                if (Math.abs(aspectImage - aspect) < minValue) {
                    minValue = Math.abs(aspectImage - aspect);
                    bestAspect = as;
                }
            }
            // The aspect is written to the preferences only when none is saved, yet CURRENT_ASPECT
            // follows the photo either way.
            if (!sharedpreferences.contains(AspectValue)) shared(AspectValue, bestAspect);
            TelmeLix.CURRENT_ASPECT = bestAspect;
        } else {
            if (sharedpreferences.contains(AspectValue)) {
                TelmeLix.CURRENT_ASPECT = sharedpreferences.getString(AspectValue, "");
            } else {
                shared(AspectValue, Settings.getInstance(getApplicationContext()).getAspects().get(0));
                TelmeLix.CURRENT_ASPECT = Settings.getInstance(getApplicationContext()).getAspects().get(0);
            }
        }

        // The font is the saved one, or else the last Settings font, which also becomes the
        // default; with no fonts and nothing saved, CURRENT_FONT and DEFAULT_FONT are left
        // unchanged.
        if (sharedpreferences.contains(FontValue)) {
            TelmeLix.CURRENT_FONT = sharedpreferences.getString(FontValue, "");
            TelmeLix.DEFAULT_FONT = sharedpreferences.getString(FontValue, "");
        } else {
            if (!(Settings.getInstance(getApplicationContext()).getFonts().size() == 0)) {
                shared(FontValue, Settings.getInstance(getApplicationContext()).getFonts().get(Settings.getInstance(getApplicationContext()).getFonts().size() - 1).getFile());
                TelmeLix.CURRENT_FONT = Settings.getInstance(getApplicationContext()).getFonts().get(Settings.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                TelmeLix.DEFAULT_FONT = Settings.getInstance(getApplicationContext()).getFonts().get(Settings.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
            }
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * callers do not wait.
     */
    public void shared(String key, String value) {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Fills the main row from slot 1: either a format button, or an aspect button plus the other
     * format entries, then an optional photo or filter button, then mainResIDs entries. counter
     * becomes the weight sum, so the visible buttons share the row width.
     */
    public void initFooters() {
        int counter = 0;
        int i = 1;
        int skipped = 0;

        if (Settings.formatResIDs.size() > 1) {
            if (Settings.getInstance(getApplicationContext()).mainCount == 4) {
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            } else {
                if (Settings.getInstance(getApplicationContext()).getAspects().size() > 0) {
                    String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
                    // The aspect icon name comes from CURRENT_ASPECT, so "16:9" gives
                    // icon_aspect_16_9.
                    int aspectResource = getResources().getIdentifier("icon_aspect_" + aspect[0] + "_" + aspect[1], "drawable", getPackageName());

                    counter++;
                    getImageViewByNumber(i, true).setImageResource(aspectResource);
                    getImageViewByNumber(i, true).setTag(Settings.formatResIDs.get(0).second);
                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                }

                // The loop continues from the slot after the aspect button, so formatResIDs entry
                // 0, whose tag the aspect button took, is not placed twice: formatCount 3 gives
                // the aspect button and entries 1 and 2.
                for (; i <= Settings.getInstance(getApplicationContext()).formatCount; i++) {
                    counter++;
                    getImageViewByNumber(i, true).setImageResource(Settings.formatResIDs.get(i - 1).first);
                    getImageViewByNumber(i, true).setTag(Settings.formatResIDs.get(i - 1).second);

                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (Settings.getInstance(getApplicationContext()).getAspects().size() > 0) {
                String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
                int aspectResource = getResources().getIdentifier("icon_aspect_" + aspect[0] + "_" + aspect[1], "drawable", getPackageName());

                counter++;
                getImageViewByNumber(i, true).setImageResource(aspectResource);
                getImageViewByNumber(i, true).setTag(Settings.formatResIDs.get(0).second);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            }

            for (; i <= Settings.getInstance(getApplicationContext()).formatCount; i++) {
                counter++;
                getImageViewByNumber(i, true).setImageResource(Settings.formatResIDs.get(i - 1).first);
                getImageViewByNumber(i, true).setTag(Settings.formatResIDs.get(i - 1).second);

                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            }
        }

        if (Settings.getInstance(getApplicationContext()).isPhoto()) {
            // A photo button for setups with several photos; a filter button when exactly one
            // photo is used in single-photo mode.
            if (Settings.getInstance(getApplicationContext()).photoCount > 1 || (Settings.getInstance(getApplicationContext()).photoCount == 1 && !Settings.getInstance(getApplicationContext()).isSinglePhoto())) {//Photo select
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_photo", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.PHOTO);

                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;

                // The first mainResIDs entry is skipped when a photo or filter button was already
                // placed.
                skipped++;
            } else if (Settings.getInstance(getApplicationContext()).photoCount == 1 && Settings.getInstance(getApplicationContext()).isSinglePhoto()) {//Filter select
                counter++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FILTER);

                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;

                skipped++;
            }
        }

        getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
        // Entries start at index skipped; slots past 6 come back null from getImageViewByNumber
        // and the list end throws, and the catch takes both, so counter counts only the buttons
        // actually placed.
        for (int j = 0; j < Settings.getInstance(getApplicationContext()).mainCount; j++) {
            try {
                getImageViewByNumber(j + i, true).setImageResource(Settings.mainResIDs.get(j + skipped).first);
                getImageViewByNumber(j + i, true).setTag(Settings.mainResIDs.get(j + skipped).second);

                getImageViewByNumber(j + i, true).setVisibility(View.VISIBLE);
                counter++;
            } catch (Exception e) {
            }
        }
        mainMenuLayout.setWeightSum(counter);
    }

    /**
     * Shows the format tools when there is more than one format entry, with the aspect entry's
     * icon built from CURRENT_ASPECT, and highlights main slot 1, where initFooters puts the first
     * format button.
     */
    public void populateFormat() {
        if (Settings.formatResIDs.size() > 1) {
            previousMainType = currentMainType;

            for (int i = 1; i <= Settings.getInstance(getApplicationContext()).formatCount; i++) {
                if (Settings.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {
                    String[] aspect = TelmeLix.CURRENT_ASPECT.split(":");
                    String aspect2 = aspect[0] + "_" + aspect[1];
                    int drawableResourceId = getResources().getIdentifier("icon_aspect_" + aspect2, "drawable", getPackageName());
                    getImageViewByNumber(i, false).setImageResource(drawableResourceId);
                } else {
                    getImageViewByNumber(i, false).setImageResource(Settings.formatResIDs.get(i - 1).first);
                }
                getImageViewByNumber(i, false).setTag(Settings.formatResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            }

            getImageViewByNumber(1, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
        }
    }

    /**
     * Leaves text editing, highlights the photo main button and fills the tool row; if no main
     * button is tagged PHOTO the tool row stays hidden. With no photos and no ADD entry first, ADD
     * goes in slot 1 and the list shifts one slot, capped at 6: photoCount 5 fills slots 2 to 6
     * with entries 0 to 4.
     */
    public void populatePhotoFooter() {
        previousMainType = currentMainType;
        closeEditText();

        if (selectMainOptionByType(TelmeLix.PHOTO)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            currentMainType = TelmeLix.PHOTO;
            isSticker = false;

            int limit = Settings.getInstance(getApplicationContext()).photoCount;
            if (!(TelmeLix.NUM_OF_SELECTED_IMAGES == 0) || (Settings.photoResIDs.get(0).second == TelmeLix.ADD)) {
                for (int i = 1; i <= limit; i++) {
                    getImageViewByNumber(i, false).setImageResource(Settings.photoResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Settings.photoResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }

                // With exactly one photo the trash button shows disabled, matching the rule that
                // keeps one photo.
                if (TelmeLix.NUM_OF_SELECTED_IMAGES == 1) {
                    if (!(getImageViewByTypeInTag(TelmeLix.TRASH, false) == null)) {
                        getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                    }
                }
            } else {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.ADD);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                limit++;
                for (int i = 2; i <= limit; i++) {
                    if (i <= 6) {
                        getImageViewByNumber(i, false).setImageResource(Settings.photoResIDs.get(i - 2).first);
                        getImageViewByNumber(i, false).setTag(Settings.photoResIDs.get(i - 2).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves text editing and shows the sticker tools when the main row has a sticker button;
     * otherwise the tool row stays hidden.
     */
    public void populateStickerFooter() {

        previousMainType = currentMainType;
        closeEditText();

        if (selectMainOptionByType(TelmeLix.STICKERS)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            currentMainType = TelmeLix.STICKERS;
            isSticker = true;

            for (int i = 1; i <= Settings.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Settings.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Settings.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the photo and sticker footers, this does not close the text editor; the trash branch
     * calls it while text remains.
     */
    public void populateTextFooter() {
        previousMainType = currentMainType;

        if (selectMainOptionByType(TelmeLix.TEXT)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            currentMainType = TelmeLix.TEXT;

            for (int i = 1; i <= Settings.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Settings.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Settings.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts a new text: onNewText resets the options, lastTextImagePosition becomes -1, the text
     * panel shows over a full-height container, the window leaves fullscreen with adjustResize so
     * the keyboard resizes the layout, the field is cleared and the cursor starts blinking at the
     * canvas center.
     */
    public void openKeyboardAndAllTextOptions() {
        changeVisibilityToUpperButtons(false);
        isKeyboardVisible = true;
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        lastValueValid = false;

        workArea.lastTextImagePosition = -1;
        onNewText();

        selectOnlyOneTextOption(textOption1);

        // The tool-row height is stored before the row is hidden, for the layout listener's
        // keyboard top.
        toolMenuHeight = toolMenuLayout.getHeight();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        textManipulateLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
        toolMenuLayout.setVisibility(View.GONE);

        hidenEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);

        // setText runs afterTextChanged at once, so dontDrawText is raised only for that call.
        TelmeLix.dontDrawText = true;
        hidenEdit.setText("");
        TelmeLix.dontDrawText = false;

        workArea.isFirstText = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        container.setLayoutParams(params);
        container.requestLayout();

        isupdateTimerThreadRun = true;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Hides the keyboard but keeps the text options: textManipulateLayout moves to
     * CURRENT_KEYBOARD_TOP, textLayout sits below it at KEYBOARD_MAX high, and the container's
     * bottom margin reserves KEYBOARD_MAX, so the panels fill the keyboard's space. The menus go
     * INVISIBLE rather than GONE, keeping their space. It acts only while isKeyboardVisible.
     */
    public void closeKeyboard() {// this metod sets keyboard hidden

        if (isKeyboardVisible) {
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);

                workArea.removeLastImageByType(4);
            }

            int top = TelmeLix.CURRENT_KEYBOARD_TOP;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), TelmeLix.KEYBOARD_MAX);
            params.setMargins(0, textManipulateLayout.getHeight() + top, 0, 0);

            textLayout.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
            params.setMargins(0, top, 0, 0);

            textManipulateLayout.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, TelmeLix.KEYBOARD_MAX);

            container.setLayoutParams(params);
            container.requestLayout();

            textManipulateLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            mainMenuLayout.setVisibility(View.INVISIBLE);
            toolMenuLayout.setVisibility(View.INVISIBLE);

            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            isKeyboardVisible = false;
        }
    }

    /**
     * Leaves text editing while the options are up: restores the top buttons, fullscreen, the
     * container above the tool row and both menus, hides the keyboard, and drops a last text image
     * whose text is empty, lowering NUM_OF_TEXT.
     */
    public void closeEditText() {// this metod sets edit text hidden and keyboards hidden
        if (isTextOptionsUp) {
            changeVisibilityToUpperButtons(true);
            isTextOptionsUp = false;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View view = this.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            isKeyboardVisible = false;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            container.setLayoutParams(params);
            container.requestLayout();

            textManipulateLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
            toolMenuLayout.setVisibility(View.VISIBLE);

            // The empty setText still runs the watcher, which starts the cursor timer for an empty
            // field, so the timer stop below must come after it.
            TelmeLix.dontDrawText = true;
            hidenEdit.setText("");

            WorkAreaView.Img image = workArea.getLastImageByType(2);
            if (image != null) {
                TextOptions textOptions = (TextOptions) image.characteristic;

                // A text left empty is removed rather than kept as a blank image.
                if (textOptions.text.equals("")) {
                    workArea.removeLastImageByType(2);
                    TelmeLix.NUM_OF_TEXT--;
                }
            }

            if (isupdateTimerThreadRun) {// If there is no text, stop the cursor timer
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);

                workArea.removeLastImageByType(4);
            }
            TelmeLix.dontDrawText = false;
            workArea.isFirstText = true;
        }
    }

    /**
     * Resets the outline color and width to their defaults and both opacities to 255, and sets the
     * bars to match; the outline bar's 100 gives width 2 through progress / 50.
     */
    public void onNewText() {
        changeVisibilityToUpperButtons(false);

        TelmeLix.CURRENT_OUTLINE_COLOR = TelmeLix.DEFAULT_OUTLINE_COLOR;
        TelmeLix.CURRENT_OUTLINE_WIDTH = TelmeLix.DEFAULT_OUTLINE_WIDTH;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;

        opacitySeekBar.setProgress(255);
        outlineSeekBar.setProgress(100);

        startFromEditText = false;
        cursorLookAtLastPlace = false;
        workArea.isFirstText = true;
    }

    /**
     * While the options are up, copies the options of the text at lastTextImagePosition into the
     * TelmeLix current values and the bars, only when one of them differs; later edits then go to
     * that text.
     */
    public void onTextSelected() {
        if (isTextOptionsUp) {
            TextOptions textOptions = (TextOptions) workArea.getImage(workArea.lastTextImagePosition).characteristic;

            if (!TelmeLix.CURRENT_TEXT.equals(textOptions.text) || !TelmeLix.CURRENT_FONT.equals(textOptions.font)
                    || !(TelmeLix.CURRENT_TEXT_COLOR == textOptions.textColor) || !(TelmeLix.CURRENT_OUTLINE_COLOR == textOptions.outlineColor) || !(TelmeLix.CURRENT_OUTLINE_WIDTH == textOptions.outlineWidth)) {
                TelmeLix.CURRENT_TEXT = textOptions.text;
                TelmeLix.CURRENT_FONT = textOptions.font;
                TelmeLix.CURRENT_TEXT_COLOR = textOptions.textColor;
                TelmeLix.CURRENT_OUTLINE_COLOR = textOptions.outlineColor;
                TelmeLix.CURRENT_OUTLINE_WIDTH = textOptions.outlineWidth;

                if (outlineSettings)
                    opacitySeekBar.setProgress(textOptions.outlineOpacity);
                else
                    opacitySeekBar.setProgress(textOptions.textOpacity);

                // The outline slider is set from the stored outline width, the inverse of the
                // slider's progress / 50.
                outlineSeekBar.setProgress((int) (textOptions.outlineWidth * 50));
                CURRENT_OPACITY = textOptions.textOpacity;

                // Setting the adapter again makes the grid rebuild its cells.
                gridTextColor.setAdapter(gridAdapter);

                fontAdapter.notifyDataSetInvalidated();
                fontAdapter.notifyDataSetChanged();

                startFromEditText = true;
                cursorLookAtLastPlace = true;
            }
        }
    }

    /**
     * Opens a full-screen CustomDialog of the given tool type unless one is up. isDialogUp is
     * raised here and never lowered in this class, so whatever closes the dialog has to clear it
     * before another can open. Dismissal offers an interstitial and reapplies the low-profile
     * system UI.
     */
    public void openDialog(Context context, EditorActivity ea, int type, boolean enableBottomButtons) {
        if (!TelmeLix.isDialogUp) {
            TelmeLix.isDialogUp = true;

            CustomDialog dialog = new CustomDialog(context, ea, type, enableBottomButtons, new CustomDialog.DialogInterface() {
                @Override
                public boolean onDismiss() {
                    if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                        CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
                    }
                    return false;
                }
            });

            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    darkSoftKey();
                }
            });

            // Size and fullscreen flag go on the dialog's window after show().
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            darkSoftKey();
        }
    }

    public void changeVisibilityToUpperButtons(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }

        buttonBack.setVisibility(visibility);
        buttonFinish.setVisibility(visibility);
    }

    /**
     * Request code 1 returns from MainActivity with more photo paths in "all_path". In
     * single-photo mode the last image is removed first, so the new photo takes its place. The
     * paths load with a null grid, then the photo footer shows and the newest photo is selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String[] allPath = data.getStringArrayExtra("all_path");
                ArrayList<String> imagesPath = new ArrayList<String>();

                if (Settings.getInstance(getApplicationContext()).isSinglePhoto())
                    workArea.removeLastImage();

                //Show progress indicator while images load
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                rotate.setRepeatCount(200);
                progressBar.startAnimation(rotate);

                //Add photo to current picture
                for (String a : allPath)
                    imagesPath.add(a);
                workArea.init(imagesPath, null);
                workArea.loadImages(null);
                workArea.invalidate();

                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }

                populatePhotoFooter();
                workArea.selectLastImageByType(1);
            }

            // An interstitial is offered on return, whatever the result code.
            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_click))) {
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_click));
            }
        }

    }

    /**
     * Sizes centerContainer to the ratio inside container: wider ratios take the full width (1080
     * at 16:9 gives 1080 by 607), square ones width by width, taller ones start at full height and
     * shrink in 5% steps until the width fits. With images present and a new ratio, frames are
     * rebuilt and other images keep their offset from the center.
     */
    public void setAspectRation(String aspectRation) {
        String[] widthHeight = aspectRation.split(":");

        int width = container.getWidth();
        int height = container.getHeight();

        int width2 = Integer.parseInt(widthHeight[0]);
        int height2 = Integer.parseInt(widthHeight[1]);

        float oldWidth = centerContainer.getWidth();
        float oldHeight = centerContainer.getHeight();

        if (width2 > height2) {
            centerContainer.getLayoutParams().width = width;
            centerContainer.getLayoutParams().height = width * height2 / width2;
        } else if (width2 < height2) {
            float scale = 1;
            // A 1080 by 1500 container at 3:4 gives 3 * 1500 / 4 = 1125 in integer maths; 1125 is
            // over 1080, so scale drops to 0.95, giving 1068 by 1425.
            while (width2 * height / height2 * scale > width) {
                scale -= 0.05;
            }
            centerContainer.getLayoutParams().height = (int) (height * scale);
            centerContainer.getLayoutParams().width = (int) ((width2 * height / height2 * scale));
        } else {
            centerContainer.getLayoutParams().width = width;
            centerContainer.getLayoutParams().height = width;
        }

        centerContainer.requestLayout();

        // The comparison with CURRENT_ASPECT happens before it is overwritten below, which is how
        // a change is detected.
        if (workArea.getNumOfImages() > 0 && !aspectRation.equals(TelmeLix.CURRENT_ASPECT)) {
            TelmeLix.changeAspect = true;

            for (int i = 0; i < workArea.getNumOfImages(); i++) {
                WorkAreaView.Img image = workArea.getImage(i);
                // Resource type 3 images carry a Frame; a new frame resource is looked up by a
                // name built from its prefix, the new width and height, and getRedniBroj, such as
                // prefix + "4_3_" + that value.
                if (image.resourceType == 3) {
                    Frame f = (Frame) image.characteristic;
                    String name = f.getPrefix() + aspectRation.split(":")[0] + "_" + aspectRation.split(":")[1] + "_" + f.getRedniBroj();

                    int drawableResourceId = getResources().getIdentifier(name, "drawable", getPackageName());
                    Frame frame = new Frame(drawableResourceId, name, f.getPrefix(), aspectRation, f.getRedniBroj(), f.isPatern(), f.getColor(), f.getTextureResource());

                    frame.setFrameWidth(centerContainer.getLayoutParams().width);
                    frame.setFrameHeight(centerContainer.getLayoutParams().height);

                    workArea.addFrame(frame);
                    TelmeLix.CURRENT_FRAME_RESOURCE = drawableResourceId;
                } else {
                    // The offset from the center is kept: a centerX of 300 in an old width of 1080
                    // lies 240 left of center, so in a new width of 1068 it moves to 534 - 240 =
                    // 294.
                    float x = centerContainer.getLayoutParams().width / 2 - (oldWidth / 2 - image.getCenterX());
                    float y = centerContainer.getLayoutParams().height / 2 - (oldHeight / 2 - image.getCenterY());

                    image.setPos(x, y, image.getScaleX(), image.getScaleY(), image.getAngle());
                    workArea.changeImageAt(i, image);
                }
            }

            TelmeLix.changeAspect = false;
        }

        workArea.invalidate();
        TelmeLix.CURRENT_ASPECT = aspectRation;

        // On the first call the layout request is left to onWindowFocusChanged, which makes it
        // after init.
        if (!firstIn)
            centerContainer.requestLayout();

        shared(AspectValue, aspectRation);
    }

    @Override
    public void onSelectImage(int currentImageId) {
    }

    @Override
    public void onPictureSaved(Uri uri) {
    }

    /**
     * Pending blinks are removed but the run flag stays set, so onResume restarts the cursor after
     * 500 ms.
     */
    @Override
    public void onPause() {
        if (isupdateTimerThreadRun) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        TelmeLix.backFromEditor = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isupdateTimerThreadRun) {
            customHandler.postDelayed(updateTimerThread, 500);
        }

        // Back from FinishActivity the main row is rebuilt and every tool slot hidden, the format
        // tools show again in the mainCount 4 layout, and the flag is cleared.
        if (TelmeLix.backFromFinish) {
            initFooters();

            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
                getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            }

            if (Settings.getInstance(getApplicationContext()).mainCount == 4) {
                populateFormat();
            }

            if (CMSMain.isADreadyForActionID(this, getString(R.string.cms_back))) {
                CMSMain.showInterstitialForActionID(this, getString(R.string.cms_back));
            }

            TelmeLix.backFromFinish = false;
        }

        super.onResume();
    }



    @Override
    public void stickeezAvaiableForActionID(String actionId) {
        CMSMain.showStickeeForActionID(this, getString(R.string.cms_stickeez));
    }

    /**
     * Replaces the selected photo with a filtered copy of its source, so a new filter replaces the
     * old one rather than stacking. nativeBitmap is saved on first use and holds the image before
     * any flip or filter here, so the flip flags are re-applied to a copy before filtering.
     */
    public static void setImageWithFilter(Context mContext, GPUImageFilter filter, int position) {
        if (workArea.isImageSelected()) {
            if (workArea.getSelectedImage().resourceType == 1) {
                WorkAreaView.Img image = workArea.getSelectedImage();

                Bitmap b;
                if (image.nativeBitmap == null) {
                    b = image.b.copy(image.b.getConfig(), true);
                    image.nativeBitmap = image.b.copy(image.b.getConfig(), true);
                } else
                    b = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);

                boolean flipX = false;
                boolean flipY = false;

                Matrix matrix = new Matrix();
                if (image.isFlipX()) {
                    flipX = true;
                    matrix.preScale(-1, 1);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }
                if (image.isFlipY()) {
                    flipY = true;
                    matrix = new Matrix();
                    matrix.preScale(1, -1);
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                }

                String path = image.path;
                workArea.lookAtLastValues = true;

                GPUImage gpuImage = new GPUImage(mContext);
                gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                gpuImage.setImage(b);
                gpuImage.setFilter(filter);
                gpuImage.getBitmapWithFilterApplied();
                // The count is lowered before addImage and raised after removeSelected, bracketing
                // the swap; keep the pair together.
                TelmeLix.NUM_OF_SELECTED_IMAGES--;

                workArea.addImage(gpuImage.getBitmapWithFilterApplied(), 1, path);

                if (image.nativeBitmap != null)
                    workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
                workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
                workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = position;

                workArea.removeSelected();
                TelmeLix.NUM_OF_SELECTED_IMAGES++;

                workArea.invalidate();

                b.recycle();
            }
        }
    }

    /**
     * lookAtLastValues is cleared, so the new sticker is not placed with the last image's values;
     * the trash button is enabled since a sticker now exists.
     */
    public void addSticker(Bitmap res, String name) {
        workArea.lookAtLastValues = false;
        workArea.addImage(res, 0, name);
        workArea.selectLastImageByType(0);

        if (!(getImageViewByTypeInTag(TelmeLix.TRASH, false) == null)) {
            getImageViewByTypeInTag(TelmeLix.TRASH, false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        }
    }

    /**
     * Swaps the selected sticker's bitmap for bmp, mirrored to match its flip flags, then re-adds
     * it with the last values and removes the old one. Selections that are not stickers are left
     * alone, and exceptions are printed.
     */
    public static void changeLastSticker(Bitmap bmp, String name) {
        try {
            WorkAreaView.Img image = workArea.getSelectedImage();
            Matrix matrix;

            matrix = new Matrix();
            if (image.flipX) {
                matrix.preScale(-1, 1);
                bmp = Bitmap.createBitmap(bmp.copy(bmp.getConfig(), true), 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            if (image.flipY) {
                matrix = new Matrix();
                matrix.preScale(1, -1);
                bmp = Bitmap.createBitmap(bmp.copy(bmp.getConfig(), true), 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }

            if (image.resourceType == 0) {
                workArea.lookAtLastValues = true;

                workArea.addImage(bmp, 0, name);
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = image.flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = image.flipY;
                workArea.removeSelected();
                workArea.selectLastImageByType(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Captures v through its drawing cache: caching is forced on and the cache background set to
     * 0, transparent, then the cache is rebuilt, copied and both settings restored. A cache built
     * with another background is destroyed first, so the rebuild uses transparency. Returns null
     * when no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The copy is needed because destroyDrawingCache just below releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Renders the composition at twice centerContainer's size over the background color: photos
     * first, then stickers and text, then the freehand paths, then the frame on top.
     */
    public Bitmap makeBitmap() {
        Bitmap bmp = Bitmap.createBitmap(centerContainer.getWidth() * 2, centerContainer.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp); // Our temporary canvas.
        canvas.drawColor(TelmeLix.CURRENT_BACKGROUND);

        int n = workArea.images.size();
        for (int i = 0; i < n; i++) {
            if (workArea.images.get(i).resourceType == 1) {
                WorkAreaView.Img image = workArea.images.get(i).copy();

                // A copy's fields are doubled, so the work area's own images keep their places.
                image.centerX *= 2;
                image.centerY *= 2;
                image.scaleX *= 2;
                image.scaleY *= 2;
                // Bounds are rebuilt from the doubled values: a width of 200 at a doubled scale of
                // 1.0 gives ws 100, so a doubled centerX of 300 spans 200 to 400.
                float ws = (image.width / 2) * image.scaleX;
                float hs = (image.height / 2) * image.scaleY;
                image.minX = image.centerX - ws;
                image.minY = image.centerY - hs;
                image.maxX = image.centerX + ws;
                image.maxY = image.centerY + hs;

                image.draw(canvas);
            }
        }

        for (int i = 0; i < n; i++) {
            if (workArea.images.get(i).resourceType == 0 || workArea.images.get(i).resourceType == 2) {
                WorkAreaView.Img image = workArea.images.get(i).copy();

                image.centerX *= 2;
                image.centerY *= 2;
                image.scaleX *= 2;
                image.scaleY *= 2;
                float ws = (image.width / 2) * image.scaleX;
                float hs = (image.height / 2) * image.scaleY;
                image.minX = image.centerX - ws;
                image.minY = image.centerY - hs;
                image.maxX = image.centerX + ws;
                image.maxY = image.centerY + hs;

                image.draw(canvas);
            }
        }

        //Draw DRAW
        // The paths are drawn at twice the size on a layer of their own, so erasing strokes
        // clear only the drawing, as on the drawing layer of the work area.
        canvas.saveLayer(null, null);
        canvas.scale(2, 2);
        for (int i = 0; i < workArea.paths.size(); i++) {
            canvas.drawPath(workArea.paths.get(i), workArea.paints.get(i));
        }
        canvas.restore();

        if (workArea.frame != null) {
            WorkAreaView.Img image = workArea.frame.copy();

            // The frame is centered and stretched over the whole output bitmap, with its scale
            // doubled.
            image.centerX = bmp.getWidth() / 2;
            image.centerY = bmp.getHeight() / 2;
            image.scaleX *= 2;
            image.scaleY *= 2;
            image.minX = 0;
            image.minY = 0;
            image.maxX = bmp.getWidth();
            image.maxY = bmp.getHeight();

            image.draw(canvas);
        }
        return bmp;
    }

    /**
     * Maps slots 1 to 6 to the main row when isMain is true and to the tool row otherwise; any
     * other number gives null.
     */
    public ImageView getImageViewByNumber(int i, boolean isMain) {
        ImageView imageView = null;

        switch (i) {
            case 1:
                imageView = isMain ? mainOption1 : toolOption1;
                break;
            case 2:
                imageView = isMain ? mainOption2 : toolOption2;
                break;
            case 3:
                imageView = isMain ? mainOption3 : toolOption3;
                break;
            case 4:
                imageView = isMain ? mainOption4 : toolOption4;
                break;
            case 5:
                imageView = isMain ? mainOption5 : toolOption5;
                break;
            case 6:
                imageView = isMain ? mainOption6 : toolOption6;
                break;
        }

        return imageView;
    }

    /**
     * Only the given text option is drawn selected.
     */
    public void selectOnlyOneTextOption(ImageView imageView) {
        if (!(textOption1.getId() == imageView.getId()))
            textOption1.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption1.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (!(textOption2.getId() == imageView.getId()))
            textOption2.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption2.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (!(textOption3.getId() == imageView.getId()))
            textOption3.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption3.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (!(textOption4.getId() == imageView.getId()))
            textOption4.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption4.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));

        if (!(textOption6.getId() == imageView.getId()))
            textOption6.setBackgroundColor(Color.TRANSPARENT);
        else
            textOption6.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
    }

    /**
     * Returns the first slot in the row whose Integer tag equals type, or null; untagged slots are
     * skipped, and tags must be Integers, as initFooters and the populate methods set them.
     */
    public ImageView getImageViewByTypeInTag(int type, boolean isMain) {
        for (int i = 1; i <= 6; i++) {
            if (!(getImageViewByNumber(i, isMain).getTag() == null) && (((Integer) getImageViewByNumber(i, isMain).getTag()).intValue() == type)) {
                return getImageViewByNumber(i, isMain);
            }
        }

        return null;
    }

    /**
     * Highlights each main button tagged with type and clears the other tagged ones; the returned
     * flag tells the populate methods whether to show tools.
     */
    public boolean selectMainOptionByType(int type) {
        boolean found = false;

        for (int i = 1; i <= 6; i++) {
            if (!(getImageViewByNumber(i, true).getTag() == null)) {
                if (type == ((Integer) getImageViewByNumber(i, true).getTag()).intValue()) {
                    getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    found = true;
                } else
                    getImageViewByNumber(i, true).setBackgroundResource(android.R.color.transparent);
            }
        }

        return found;
    }

    /**
     * Tints the cursor: a 120 by 120 square of color, scaled to the cursor's size (0.25 and 1.0
     * for 30 by 120), is drawn over it with SRC_IN, keeping the cursor's alpha shape and replacing
     * its color, so an already tinted cursor can be tinted again.
     */
    public void changeCursorColor(int color) {
        Bitmap image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);// Fill the canvas with the desired color
        image.eraseColor(color);

        Bitmap pomBM = Bitmap.createBitmap(cursor.getWidth(), // Width
                cursor.getHeight(), // Height
                Bitmap.Config.ARGB_4444 // Config
        );

        Canvas c = new Canvas(pomBM);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(false);

        Matrix matrix = new Matrix();
        c.drawBitmap(cursor, matrix, p);

        matrix = new Matrix();
        matrix.postScale(((float) cursor.getWidth() / image.getWidth()), ((float) cursor.getHeight() / image.getHeight()));

        Xfermode srcIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        p.setXfermode(srcIn);

        c.drawBitmap(image, matrix, p);
        cursor = pomBM.copy(pomBM.getConfig(), true);

        image.recycle();
        pomBM.recycle();
    }

    /**
     * Clears the work area, resets the shared defaults and releases the cursor bitmap.
     */
    @Override
    protected void onDestroy() {
        TelmeLix.isStartedFromEditor = false;
        workArea.clearWorkArea();
        TelmeLix.resetToDefaults();

        if (cursor != null) {
            cursor.recycle();
            cursor = null;
        }
        super.onDestroy();
    }

    /**
     * With the text options up, Back closes them like the close button and puts the container back
     * above the tool row. Otherwise it asks before leaving, unless a CustomDialog is up, in which
     * case the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (isTextOptionsUp) {
            if (CMSMain.isADreadyForActionID(EditorActivity.this, getString(R.string.cms_click))) {
                CMSMain.showInterstitialForActionID(EditorActivity.this, getString(R.string.cms_click));
            }

            permissionToCloseTextOptions = true;
            closeEditText();

            if (workArea.selectLastImageByType(2) == null) {//If there is no selected text
                int resType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                if (resType == 1) {
                    workArea.selectLastImageByType(1);
                    populatePhotoFooter();
                } else {
                    workArea.selectLastImageByType(0);
                    populateStickerFooter();
                }
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);

            toolMenuLayout.setVisibility(View.VISIBLE);

            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            container.setLayoutParams(params);
            container.requestLayout();

        } else {
            if (!TelmeLix.isDialogUp) {
                yesNoChooseMeaning = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else
                super.onBackPressed();
        }
    }

    /**
     * this method is for calculating height of virtual navigation bar
     *
     * @param c is context
     * @return height of navigation bar (when return 0 that means that phone has physical keys)
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        boolean hasMenuKey = false;

        // On API 14 and above, a device with neither a permanent menu key nor a back key is taken
        // to show a navigation bar; the system dimen is then read, using the landscape name on
        // tablets and the width name on phones in landscape. A missing dimen leaves 0.
        if (Build.VERSION.SDK_INT > 13) {
            hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                //The device has a navigation bar
                android.content.res.Resources resources = getResources();
                int orientation = getResources().getConfiguration().orientation;
                int resourceId;
                if (isTablet(c)) {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                }

                if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        return result;
    }

    /**
     * True for the large and extra-large screen size classes.
     */
    private boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Dims the system bars with low-profile mode on API 14 and above; it is reapplied after each
     * dialog.
     */
    public void darkSoftKey() {
        if (Build.VERSION.SDK_INT > 13) {
            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }
}
