/*
 * Robolectric tests of draw mode. Each test opens an editor with a red left photo and a blue right
 * one and switches to DRAW. The tests then use the brush and eraser sliders, the colour grid,
 * undo, redo and clear. They check the work area's path lists and the pixels from drawing the view
 * into a bitmap. Strokes run across the full width at one height, so each crosses both photos.
 * Tool icons are told apart by the resource id Robolectric records for each drawable.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * Pixels are compared with exact equality against this value, so a stroke must render opaque
     * and unblended.
     */
    static final int GREEN = 0xFF43A047; // the sixth colour in settings.xml

    EditorActivity ea;
    WorkAreaView work;
    int x, y; // the middle of the left (red) photo

    @Before
    public void drawMode() throws Exception {
        ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        work = EditorActivity.workArea;
        // A quarter of the width centres the left half, and 3 * x centres the right half, where
        // the blue photo lies.
        x = work.getWidth() / 4;
        y = work.getHeight() / 2;
        User.main(ea, TelmeLix.DRAW);
    }

    @Test
    public void brushAndColourDrawAStroke() {
        slider(TelmeLix.BRUSH, 19);
        User.tool(ea, TelmeLix.DRAW_COLOR);
        User.pick(5);
        // Picking from the grid sets the static draw colour at once.
        assertEquals(GREEN, TelmeLix.CURRENT_DRAW_COLOR);

        stroke(y);
        Bitmap shown = shown();
        // Progress 19 is a 20 px stroke: 8 px off its line is still green, 14 px off is the photo.
        assertEquals(GREEN, shown.getPixel(x, y));
        assertEquals(GREEN, shown.getPixel(x, y + 8));
        assertTrue(near(Color.RED, shown.getPixel(x, y + 14)));
        // One drag makes one path and enables the undo icon in slot 4.
        assertEquals(1, work.paths.size());
        assertEquals(R.drawable.icon_undo_button, icon(ea.toolOption4));
    }

    @Test
    public void eraseClearsTheStrokeDownToThePhoto() {
        slider(TelmeLix.BRUSH, 19);
        stroke(y);
        // This test picks no colour, so it compares against the static colour's live value rather
        // than a constant.
        assertEquals(TelmeLix.CURRENT_DRAW_COLOR, shown().getPixel(x, y + 8));

        // A 6 px eraser down the 20 px stroke: its middle goes to the photos, its edges stay.
        slider(TelmeLix.ERASE, 5);
        stroke(y);
        Bitmap shown = shown();
        // The point 3 * x lies on the same stroke but over the right photo, so erasing uncovers
        // whichever photo is beneath rather than painting one fill colour.
        assertTrue(near(Color.RED, shown.getPixel(x, y)));
        assertTrue(near(Color.BLUE, shown.getPixel(3 * x, y)));
        // y + 8 is outside the eraser's 3 px half-width but inside the brush's 10 px, so it keeps
        // the stroke colour.
        assertEquals(TelmeLix.CURRENT_DRAW_COLOR, shown.getPixel(x, y + 8));
    }

    @Test
    public void undoAndRedoTheStroke() {
        stroke(y);
        User.tool(ea, TelmeLix.UNDO);
        // Undo moves the path into undonePaths instead of dropping it, which is what lets redo
        // bring it back.
        assertEquals(0, work.paths.size());
        assertEquals(1, work.undonePaths.size());
        assertTrue(near(Color.RED, shown().getPixel(x, y)));
        // Slot 4 holds undo and slot 5 holds redo, and their icons swap between enabled and
        // disabled forms as the lists empty and fill.
        assertEquals(R.drawable.icon_undo_button_disabled, icon(ea.toolOption4));
        assertEquals(R.drawable.icon_redo_button, icon(ea.toolOption5));

        User.tool(ea, TelmeLix.REDO);
        assertEquals(1, work.paths.size());
        assertEquals(0, work.undonePaths.size());
        assertEquals(TelmeLix.CURRENT_DRAW_COLOR, shown().getPixel(x, y));
        assertEquals(R.drawable.icon_undo_button, icon(ea.toolOption4));
        assertEquals(R.drawable.icon_redo_button_disabled, icon(ea.toolOption5));
    }

    @Test
    public void clearAsksThenWipesTheDrawing() {
        stroke(y);
        stroke(y + 20);
        // This leaves one path and one undone path, so the clear check sees both lists emptied.
        User.tool(ea, TelmeLix.UNDO);

        // Nothing goes before the answer.
        User.tool(ea, TelmeLix.CLEAR);
        assertEquals(1, work.paths.size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        User.idle(); // the dialog's button answers through the looper
        assertEquals(0, work.paths.size());
        // Clear also empties undonePaths, so the drawing cannot come back by redo.
        assertEquals(0, work.undonePaths.size());
        assertTrue(near(Color.RED, shown().getPixel(x, y)));
    }

    // Opens the brush or eraser dialog, sets its slider and closes it.
    private void slider(int tool, int progress) {
        User.tool(ea, tool);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.dialogSeekBar)).setProgress(progress);
        // The seek bar is set before the close button is clicked, so the value is in place when
        // the dialog closes.
        dialog.findViewById(R.id.dialogClose).performClick();
    }

    // A stroke across the whole work area at this height.
    private void stroke(int at) {
        // The stroke starts and ends 10 px in from each side.
        User.drag(work, 10, at, work.getWidth() - 10, at);
    }

    private Bitmap shown() {
        // Renders the view as the user sees it into a fresh ARGB_8888 bitmap, so single pixels can
        // be read.
        Bitmap bitmap = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // JPEG photos come back only near their colour.
    private static boolean near(int a, int b) {
        // Compares only the low three bytes, blue, green and red, each within 24, and ignores
        // alpha. For example, 0xFFFF0000 against 0xFFF00A05 differs by 5, 10 and 15, so it passes.
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((a >> s & 255) - (b >> s & 255)) > 24)
                return false;
        return true;
    }
}
