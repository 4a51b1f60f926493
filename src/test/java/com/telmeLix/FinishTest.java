/*
 * Drives the editor's Finish flow from start to end under Robolectric. The test lays out two
 * photos and draws a stroke across them. Finish then hands a screen-sized bitmap through the
 * static TelmeLix.finishBitmap to FinishActivity, Save writes a double-size JPEG to the public
 * Pictures folder, and Back sets TelmeLix.backFromFinish for the editor's next resume to consume.
 * The steps must run in this order, since each one reads state that the one before left in the
 * activities and in the TelmeLix statics.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    @Test
    public void finishShowsSavesAndComesBack() throws Exception {
        ActivityController<EditorActivity> editor = User.startEditor(400, 300, Color.RED, Color.BLUE);
        EditorActivity ea = editor.get();
        WorkAreaView work = EditorActivity.workArea;
        int w = work.getWidth(), h = work.getHeight();
        // Taken before drawing and saving, so the checks after Save can show that the export
        // neither moved nor rescaled the editor's left photo.
        float leftX = work.getImage(0).getCenterX(), leftScale = work.getImage(0).getScaleX();
        User.main(ea, TelmeLix.DRAW);
        // A horizontal stroke 20 pixels below the middle and 10 pixels in from each side; at x = w
        // / 4 it crosses the red photo, where the JPEG check below samples it.
        User.drag(work, 10, h / 2 + 20, w - 10, h / 2 + 20);
        RectF stroke = new RectF();
        work.paths.get(0).computeBounds(stroke, true);

        ea.findViewById(R.id.buttonFinish).performClick();
        // The started intent is caught here and replayed into a FinishActivity built from it
        // below.
        Intent next = shadowOf(ea).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(w, TelmeLix.finishBitmap.getWidth());
        assertTrue(near(Color.RED, TelmeLix.finishBitmap.getPixel(w / 4, h / 2)));
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, next).setup().get();
        ImageView shown = (ImageView) finish.findViewById(R.id.finishImage);
        assertSame(TelmeLix.finishBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // Save renders at twice the size, photos in place, and leaves the editor's images alone.
        finish.findViewById(R.id.buttonSave).performClick();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Takes the first file whose name starts with collage_, so Pictures must hold no other
        // such file when this runs.
        File saved = dir.listFiles((d, name) -> name.startsWith("collage_"))[0];
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(2 * w, jpeg.getWidth());
        assertEquals(2 * h, jpeg.getHeight());
        // Screen point (w / 4, h / 2) doubles to (w / 2, h), the red left photo; (3w / 4, h / 2)
        // doubles to (3w / 2, h), the blue one; the stroke at h / 2 + 20 lands at h + 40.
        assertTrue(near(Color.RED, jpeg.getPixel(w / 2, h)));
        assertTrue(near(Color.BLUE, jpeg.getPixel(3 * w / 2, h)));
        assertTrue(near(TelmeLix.CURRENT_DRAW_COLOR, jpeg.getPixel(w / 2, h + 40)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getAbsolutePath()));
        assertEquals(leftX, work.getImage(0).getCenterX(), 0);
        assertEquals(leftScale, work.getImage(0).getScaleX(), 0);
        RectF after = new RectF();
        work.paths.get(0).computeBounds(after, true);
        assertEquals(stroke, after);

        // Back flags the editor, whose resume rebuilds the footers: the format tools, not draw's.
        finish.findViewById(R.id.buttonBackFinish).performClick();
        assertTrue(TelmeLix.backFromFinish);
        assertTrue(finish.isFinishing());
        // Pause then resume replays the editor coming back into view; the checks below show that
        // onResume consumed the flag and restored the format row, with slot 1 tagged ASPECT and
        // slot 4 hidden.
        editor.pause().resume();
        assertFalse(TelmeLix.backFromFinish);
        assertEquals(TelmeLix.ASPECT, ((Integer) ea.toolOption1.getTag()).intValue());
        assertEquals(View.GONE, ea.toolOption4.getVisibility());
    }

    // JPEG comes back only near its colour.
    private static boolean near(int a, int b) {
        for (int s = 0; s < 24; s += 8)
            if (Math.abs((a >> s & 255) - (b >> s & 255)) > 24)
                return false;
        return true;
    }
}
