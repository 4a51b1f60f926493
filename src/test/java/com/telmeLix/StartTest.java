/*
 * Checks the editor's opening layout: how marked photos are placed and which aspect is chosen,
 * including the case where the only photo cannot be decoded.
 */
package com.telmeLix;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void twoMarkedPhotosAreLaidOutSideBySide() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;

        // Two photos at 1:1 make a grid of two columns and one row.
        assertEquals("1:1", TelmeLix.CURRENT_ASPECT);
        assertEquals(2, work.getNumOfImages());
        assertEquals(2, TelmeLix.NUM_OF_SELECTED_IMAGES);
        int w = EditorActivity.centerContainer.getWidth();
        // Two columns, each w / 2 wide, put the centres at w / 4 and 3w / 4; with w = 400 that is
        // 100 and 300.
        assertEquals(w / 4f, work.getImage(0).getCenterX(), 1);
        assertEquals(3 * w / 4f, work.getImage(1).getCenterX(), 1);
        // The scale times the 400-pixel photo width is the drawn width, which must fill one
        // column, w / 2.
        assertEquals(w / 2f, work.getImage(1).getScaleX() * 400, 1);
        assertEquals(View.GONE, ea.progressBar.getVisibility());
    }

    @Test
    public void onePhotoThatCannotBeDecodedCountsAsSquare() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "broken.jpg").toPath(), "not a photo".getBytes());
        // The file that cannot be decoded adds no image, and with nothing to measure the aspect
        // stays square.
        User.startEditor(400, 300);

        assertEquals("1:1", TelmeLix.CURRENT_ASPECT);
        assertEquals(0, EditorActivity.workArea.getNumOfImages());
    }
}
