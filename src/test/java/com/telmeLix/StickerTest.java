/*
 * Checks stickers and a text through the shared tool buttons. The first Stickers tap opens the
 * picker dialog, EDIT swaps a sticker for another while carrying its flip over, and FLIPX on a
 * text leaves the count of type-2 images at one. Counts are cross-checked against the TelmeLix
 * totals.
 */
package com.telmeLix;

import android.graphics.Color;
import android.view.MotionEvent;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Test
    public void firstStickersTapOpensThePickerAndThePickLands() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        WorkAreaView work = EditorActivity.workArea;

        // With no sticker yet the dialog comes up by itself.
        User.main(ea, TelmeLix.STICKERS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        User.pick(0);

        WorkAreaView.Img sticker = work.getSelectedImage();
        assertEquals(0, sticker.resourceType);
        // Picker position 0 gives sticker_1 and position 1, used below, gives sticker_2; type 0 is
        // what countImagesByType(0) counts as stickers.
        assertEquals("sticker_1", sticker.characteristic);
        assertTrue(work.images.contains(sticker));
        assertEquals(1, TelmeLix.NUM_OF_STICKERS);
    }

    @Test
    public void editReplacesTheStickerAndKeepsItsFlip() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.STICKERS);
        User.pick(0);
        User.tool(ea, TelmeLix.FLIPX);
        WorkAreaView.Img flipped = work.getSelectedImage();

        User.tool(ea, TelmeLix.EDIT);
        User.pick(1);
        WorkAreaView.Img sticker = work.getSelectedImage();
        assertEquals("sticker_2", sticker.characteristic);
        assertTrue(sticker.flipX);
        // The flipped image is gone from the list rather than changed, yet the new one keeps
        // flipX.
        assertFalse(work.images.contains(flipped));
        assertEquals(1, work.countImagesByType(0));
        assertEquals(1, TelmeLix.NUM_OF_STICKERS);
    }

    @Test
    public void flippingATextKeepsTheTextCount() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        WorkAreaView work = EditorActivity.workArea;
        // Typing first stops the cursor, which would keep the looper busy.
        User.main(ea, TelmeLix.TEXT);
        ea.hidenEdit.setText("Hi");
        User.idle();
        // A tap on the text selects it.
        WorkAreaView.Img text = work.getLastImageByType(2);
        // Down and up at the same point, with no move between, is a tap on the text's centre.
        User.touch(work, MotionEvent.ACTION_DOWN, text.getCenterX(), text.getCenterY());
        User.touch(work, MotionEvent.ACTION_UP, text.getCenterX(), text.getCenterY());

        User.tool(ea, TelmeLix.FLIPX);
        assertTrue(work.getSelectedImage().flipX);
        assertEquals(2, work.getSelectedImage().resourceType);
        // Flipping a text must not add a second text image.
        assertEquals(1, work.countImagesByType(2));
        assertEquals(1, TelmeLix.NUM_OF_TEXT);
    }
}
