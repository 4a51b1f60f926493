/*
 * Checks the three format tools on an editor with two photos. Aspect reshapes centerContainer and
 * keeps each photo's offset from the centre, Background repaints the empty canvas, and Frame lays
 * a bitmap over the photos. Results are read from TelmeLix statics, from shared preferences, from
 * the work area's image list and from a rendered picture of the work area.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {

    // The work area as it shows on screen.
    private static Bitmap shot(WorkAreaView work) {
        // Same size as the view, so pixels map one to one onto it.
        Bitmap bmp = Bitmap.createBitmap(work.getWidth(), work.getHeight(), Bitmap.Config.ARGB_8888);
        work.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void aspectReshapesTheCanvasKeepsOffsetsAndRebuildsTheFrame() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;
        // The format row is up at start: a frame picked at 1:1 has to follow the new aspect.
        User.tool(ea, TelmeLix.FRAME);
        User.pick(0);
        int oldW = EditorActivity.centerContainer.getWidth();
        int oldH = EditorActivity.centerContainer.getHeight();
        // Offsets from the container centre, taken before the reshape; the new centre is lp.width
        // / 2, lp.height / 2, so equal offsets mean each photo kept its place relative to the
        // middle.
        float dx = work.getImage(0).getCenterX() - oldW / 2f;
        float dy = work.getImage(0).getCenterY() - oldH / 2f;

        User.tool(ea, TelmeLix.ASPECT);
        // Index 3 of the aspect list, which RulesTest shows as 1:1, 4:3, 3:4, 16:9, is 16:9.
        User.pick(3);
        // Lets queued main-looper work run before any size is read.
        User.idle();

        ViewGroup.LayoutParams lp = EditorActivity.centerContainer.getLayoutParams();
        assertEquals(EditorActivity.container.getWidth(), lp.width);
        // Integer division: a width of 400 must give 400 * 9 / 16 = 225, rounded down.
        assertEquals(lp.width * 9 / 16, lp.height);
        assertEquals(dx, work.getImage(0).getCenterX() - lp.width / 2f, 1);
        assertEquals(dy, work.getImage(0).getCenterY() - lp.height / 2f, 1);
        assertEquals("16:9", TelmeLix.CURRENT_ASPECT);
        assertEquals("16:9", EditorActivity.sharedpreferences.getString(EditorActivity.AspectValue, ""));
        Frame frame = (Frame) work.frame.characteristic;
        assertEquals("frame_16_9_1", frame.getName());
        // The frame is now the 16:9 resource at exactly the container's new size.
        assertEquals(lp.width, work.frame.b.getWidth());
        assertEquals(lp.height, work.frame.b.getHeight());
        assertEquals(R.drawable.frame_16_9_1, TelmeLix.CURRENT_FRAME_RESOURCE);
    }

    @Test
    public void backgroundColourIsPicked() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        User.tool(ea, TelmeLix.BACKGROUND);
        // Position 2 of the colour grid; TextTest's RED is the same colour at the same position.
        User.pick(2);

        // The top corner lies outside both photos, so it shows the background.
        assertEquals(Color.parseColor("#E53935"), TelmeLix.CURRENT_BACKGROUND);
        assertEquals(Color.parseColor("#E53935"), shot(EditorActivity.workArea).getPixel(2, 2));
    }

    @Test
    public void frameIsDrawnOverThePhotos() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;
        User.tool(ea, TelmeLix.FRAME);
        User.pick(0);

        assertTrue(work.images.contains(work.frame));
        assertEquals(R.drawable.frame_1_1_1, TelmeLix.CURRENT_FRAME_RESOURCE);
        // The frame's brown border covers the edge; its open middle shows the red photo.
        Bitmap shot = shot(work);
        int h = work.getHeight();
        // An exact colour at x = 2, inside the border; the sample at w / 4 only has to be clearly
        // red, which tolerates any blend with the frame.
        assertEquals(Color.rgb(93, 64, 55), shot.getPixel(2, h / 2));
        int middle = shot.getPixel(work.getWidth() / 4, h / 2);
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60);
    }
}
