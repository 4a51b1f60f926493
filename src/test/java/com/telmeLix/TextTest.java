/*
 * Checks the text tool through its hidden EditText, hidenEdit, and the text option buttons. Typing
 * builds a type-2 image whose TextOptions hold the text, font, colours, opacities and outline,
 * while a type-4 image stands for the cursor until something is typed. typed() sets up an editor
 * holding one such text, and options() and has() read the result back from the last text image and
 * its bitmap. Statics such as isTextOptionsUp, CURRENT_FONT and NUM_OF_TEXT are shared with the
 * editor, so the tests set or check them directly.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    /**
     * Same value as Color.parseColor("#E53935"), the background that FormatTest picks at position
     * 2.
     */
    static final int RED = 0xFFE53935; // the third colour of the grid in settings.xml

    @Test
    public void addShowsCursorWhileEmptyThenTheTypedText() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.TEXT);

        // The cursor blinks on when the half-second bucket changes. While the input is empty its
        // runnable reposts itself at once, so idling would never end: run single tasks instead.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // At most ten tasks, so a cursor that never appears fails the assertion instead of hanging
        // the test.
        for (int i = 0; i < 10 && work.getLastImageByType(4) == null; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertNotNull(work.getLastImageByType(4));

        ea.hidenEdit.setText("Hello");
        User.idle();
        // Once text exists, the cursor image is gone and the text is drawn in its default colour,
        // black.
        assertNull(work.getLastImageByType(4));
        assertEquals("Hello", options(work).text);
        assertEquals(1, TelmeLix.NUM_OF_TEXT);
        assertTrue(has(work.getLastImageByType(2).b, Color.BLACK));
    }

    @Test
    public void editReplacesTheSelectedTextInPlace() throws Exception {
        EditorActivity ea = typed("Hello");
        WorkAreaView work = EditorActivity.workArea;
        // A device's keyboard listener sets this when the soft keyboard shows; Robolectric shows none.
        EditorActivity.isTextOptionsUp = true;
        // textOption6 closes the options, which leaves the text selected.
        ea.findViewById(R.id.textOption6).performClick();
        WorkAreaView.Img text = work.getSelectedImage();
        assertSame(work.getLastImageByType(2), text);
        // Position in the image list, kept to show that the edit put the new image in the old
        // one's place.
        int index = work.images.indexOf(text);

        User.tool(ea, TelmeLix.EDIT);
        ea.hidenEdit.setText("Bye");
        User.idle();
        WorkAreaView.Img edited = work.getLastImageByType(2);
        assertEquals("Bye", options(work).text);
        assertEquals(index, work.images.indexOf(edited));
        assertEquals(text.getCenterX(), edited.getCenterX(), 0);
        assertEquals(text.getCenterY(), edited.getCenterY(), 0);
        assertEquals(1, TelmeLix.NUM_OF_TEXT);
        assertEquals(1, work.countImagesByType(2));
    }

    @Test
    public void aFontRowAppliesAtOnceAndIsRemembered() throws Exception {
        EditorActivity ea = typed("Hello");
        WorkAreaView work = EditorActivity.workArea;
        Bitmap before = work.getLastImageByType(2).b;
        ea.findViewById(R.id.textOption2).performClick();
        assertEquals(View.VISIBLE, ea.fontListView.getVisibility());

        // Row 1 is the built-in "bold".
        ListView list = ea.fontListView;
        // The click passes a freshly built row view; the position, 1, is what picks the font.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("bold", options(work).font);
        // The bitmap is redrawn at once, with no further input.
        assertFalse(before.sameAs(work.getLastImageByType(2).b));
        assertEquals("bold", TelmeLix.CURRENT_FONT);
        // Mode 0 is MODE_PRIVATE.
        assertEquals("bold", ea.getSharedPreferences(EditorActivity.MyPREFERENCES, 0).getString(EditorActivity.FontValue, null));
    }

    @Test
    public void aColourTapRecoloursTheTextAndTheSliderSetsItsOpacity() throws Exception {
        EditorActivity ea = typed("Hello");
        WorkAreaView work = EditorActivity.workArea;
        ea.findViewById(R.id.textOption3).performClick();
        // The same colour grid serves both text and outline; opened from textOption3, it sets the
        // text colour.
        ea.gridTextColor.getAdapter().getView(2, null, ea.gridTextColor).performClick();
        assertEquals(RED, options(work).textColor);
        assertTrue(has(work.getLastImageByType(2).b, RED));

        // Opacity 100 becomes alpha 100, so no pixel is still fully opaque red but one is
        // 0x64E53935; << binds tighter than |.
        ea.opacitySeekBar.setProgress(100);
        assertEquals(100, options(work).textOpacity);
        assertFalse(has(work.getLastImageByType(2).b, RED));
        assertTrue(has(work.getLastImageByType(2).b, (RED & 0xFFFFFF) | 100 << 24));
    }

    @Test
    public void outlineTakesColourWidthAndOpacity() throws Exception {
        EditorActivity ea = typed("Hello");
        WorkAreaView work = EditorActivity.workArea;
        ea.findViewById(R.id.textOption4).performClick();
        ea.gridTextColor.getAdapter().getView(2, null, ea.gridTextColor).performClick();
        assertEquals(RED, options(work).outlineColor);
        // Opened from textOption4, the grid colours only the outline and the text stays black.
        assertEquals(Color.BLACK, options(work).textColor);
        int width = work.getLastImageByType(2).b.getWidth();

        ea.outlineSeekBar.setProgress(500);
        // Progress 500 gives width 10, and the wider stroke widens the bitmap.
        assertEquals(10, options(work).outlineWidth, 0);
        assertTrue(work.getLastImageByType(2).b.getWidth() > width);
        assertTrue(has(work.getLastImageByType(2).b, RED));

        ea.opacitySeekBar.setProgress(100);
        // With the outline option up, the slider sets the outline opacity and leaves the text at
        // full 255.
        assertEquals(100, options(work).outlineOpacity);
        assertEquals(255, options(work).textOpacity);
    }

    @Test
    public void editKeepsTheTextsOwnOutline() throws Exception {
        EditorActivity ea = typed("Hello");
        WorkAreaView work = EditorActivity.workArea;
        ea.findViewById(R.id.textOption4).performClick();
        ea.outlineSeekBar.setProgress(500);
        EditorActivity.isTextOptionsUp = true; // the keyboard listener's part, as above
        // Closing selects the text, whose TextOptions now hold width 10.
        ea.findViewById(R.id.textOption6).performClick();

        // A new text is begun and dropped unwritten (Add resets the outline for it); then the
        // first text, selected again on close, is edited. Its outline is its own.
        User.tool(ea, TelmeLix.ADD);
        EditorActivity.isTextOptionsUp = true;
        ea.findViewById(R.id.textOption6).performClick();
        // The abandoned new text left nothing behind: the last text is still the first one, and it
        // is selected.
        assertSame(work.getLastImageByType(2), work.getSelectedImage());
        User.tool(ea, TelmeLix.EDIT);
        ea.hidenEdit.setText("Bye");
        User.idle();
        assertEquals("Bye", options(work).text);
        // Not the current outline (2 since Add), but the text's own.
        assertEquals(10, options(work).outlineWidth, 0);

        // Edit with the options still up loads the text's own outline into the slider.
        EditorActivity.isTextOptionsUp = true;
        User.tool(ea, TelmeLix.EDIT);
        // Width 10 maps back to progress 500, the inverse of the setting above.
        assertEquals(500, ea.outlineSeekBar.getProgress());
        assertEquals(10, options(work).outlineWidth, 0);
    }

    /** Starts the editor with one photo, taps Text and types; typing stops the cursor, so idling is safe. */
    private static EditorActivity typed(String text) throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        User.main(ea, TelmeLix.TEXT);
        // Robolectric's getCurrentFocus answers only what it was told; a device answers the
        // focused hidenEdit, which closeKeyboard needs.
        shadowOf(ea).setCurrentFocus(ea.hidenEdit);
        ea.hidenEdit.setText(text);
        User.idle();
        return ea;
    }

    private static TextOptions options(WorkAreaView work) {
        return (TextOptions) work.getLastImageByType(2).characteristic;
    }

    /** Whether some pixel is within 3 of this colour in every channel. */
    private static boolean has(Bitmap b, int color) {
        // Checks every pixel in all four channels, alpha included, so a colour drawn at another
        // opacity does not count.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.alpha(p) - Color.alpha(color)) <= 3 && Math.abs(Color.red(p) - Color.red(color)) <= 3
                        && Math.abs(Color.green(p) - Color.green(color)) <= 3 && Math.abs(Color.blue(p) - Color.blue(color)) <= 3)
                    return true;
            }
        }
        return false;
    }
}
