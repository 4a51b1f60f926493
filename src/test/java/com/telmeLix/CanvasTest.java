/*
 * Robolectric tests that drive the editor through the User helper with touches and clicks, then
 * check WorkAreaView and the activity. They cover hit testing and stacking, dragging, two-finger
 * scaling and rotating, and the back button's confirmation. Each test opens a fresh editor with a
 * red and a blue photo.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanvasTest {

    @Test
    public void touchSelectsDragsScalesAndRotates() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.STICKERS);
        User.pick(0);
        WorkAreaView.Img sticker = work.getLastImageByType(0);
        // The point 50 px left of the sticker's centre is still on the sticker, and the first
        // check relies on the left photo lying under it.
        float x = sticker.getCenterX() - 50, y = sticker.getCenterY();

        // The tapped photo goes last, yet a tap where the sticker lies over it takes the sticker.
        WorkAreaView.Img left = work.getImage(0);
        // At 10 px from the left edge only the left photo is under the finger.
        User.touch(work, MotionEvent.ACTION_DOWN, 10, y);
        assertSame(left, work.getLastImage());
        User.touch(work, MotionEvent.ACTION_DOWN, x, y);
        assertSame(sticker, work.getSelectedImage());
        // A hit both selects the sticker and moves it to the end of the image list.
        assertSame(sticker, work.getLastImage());

        float cx = sticker.getCenterX(), cy = sticker.getCenterY();
        // The centre must move by exactly the drag offset, within half a pixel, so the drag is
        // neither scaled nor damped.
        User.drag(work, x, y, x + 30, y + 20);
        assertEquals(cx + 30, sticker.getCenterX(), 0.5);
        assertEquals(cy + 20, sticker.getCenterY(), 0.5);

        // A tap on bare background selects nothing.
        User.touch(work, MotionEvent.ACTION_DOWN, 2, 2);
        // Selection is cleared here, which is why the pinch below begins with a fresh first-finger
        // down.
        assertNull(work.getSelectedImage());

        // Fingers 40 px apart level, then 80 px apart upright: twice the size, turned 90 degrees.
        float scale = sticker.getScaleX();
        User.touch(work, MotionEvent.ACTION_DOWN, x, y);
        // The pointer index 1 shifted into the action marks this as the second finger going down.
        User.touch(work, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + 40, y);
        // The first finger stays still and the second moves from (x + 40, y) to (x, y + 80). The
        // span grows 40 to 80, a factor of 2, and the line between the fingers turns from along x
        // to along y.
        User.touch(work, MotionEvent.ACTION_MOVE, x, y, x, y + 80);
        assertEquals(2 * scale, sticker.getScaleX(), 0.01);
        assertEquals(90, sticker.getAngle(), 0.01);
    }

    @Test
    public void backAsksThenGoesHomeReset() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        // Back only opens a confirmation dialog, and its positive button is the one that leaves.
        ea.findViewById(R.id.buttonBack).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        User.idle(); // the dialog's button answers through the looper

        // Leaving starts MainActivity, finishes the editor and resets the selected-image count and
        // the work area's image list to zero.
        Intent home = shadowOf(ea).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ea.isFinishing());
        assertEquals(0, TelmeLix.NUM_OF_SELECTED_IMAGES);
        assertEquals(0, EditorActivity.workArea.getNumOfImages());
    }
}
