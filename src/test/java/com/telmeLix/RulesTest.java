/*
 * Checks rules that need little or no screen. These are the grid shape that orderImages chooses
 * for a photo count and canvas ratio, the parsing and ordering of the settings file, the aspect
 * picked for a single photo, and ExifUtil turning a photo upright from its orientation tag.
 * Settings is a singleton whose lists are static and are read here straight after getInstance.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.util.Pair;

import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void orderImagesCoversEveryBranch() {
        // orderImages reads no state, so an activity that was never created will do.
        EditorActivity ea = Robolectric.buildActivity(EditorActivity.class).get();
        // Each pair is columns then rows, as StartTest's two photos in two columns and one row
        // confirm, and every pair gives at least one cell per photo: 5 gets 3 x 3 = 9, and 7 gets
        // 2 x 4 = 8.
        assertArrayEquals(new int[]{1, 1}, ea.orderImages(1, 1.5));
        assertArrayEquals(new int[]{2, 1}, ea.orderImages(2, 1));
        assertArrayEquals(new int[]{3, 3}, ea.orderImages(5, 1));
        assertArrayEquals(new int[]{2, 4}, ea.orderImages(7, 1.5));
        assertArrayEquals(new int[]{2, 1}, ea.orderImages(2, 4));
        // 4 at 9:16 rounds to {1, 3}; a tall canvas grows the columns, not the rows.
        assertArrayEquals(new int[]{2, 3}, ea.orderImages(4, 9 / 16.0));
    }

    @Test
    public void settingsFileIsParsedAndSorted() {
        Settings s = Settings.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(Settings.parseSuccess);
        // Aspects come in file order; the Aspect tool's pick positions index into this order.
        assertEquals(Arrays.asList("1:1", "4:3", "3:4", "16:9"), s.getAspects());
        assertEquals(4, s.mainCount);
        assertEquals(3, s.formatCount);
        assertEquals(6, s.photoCount);
        assertEquals(6, s.drawCount);
        // BRUSH..CLEAR are 21..26.
        assertEquals(Arrays.asList(21, 22, 23, 24, 25, 26), seconds(Settings.drawResIDs));
        assertEquals(R.drawable.icon_brush, Settings.drawResIDs.get(0).first.intValue());

        // The file lists the menus in order already; the sort is what a reordered file relies on.
        ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
        for (int i : new int[]{3, 1, 2})
            list.add(new Pair<>(0, i));
        // Sorts ascending by the second value of each pair; the first values are all 0 here, so
        // only the second values decide.
        Settings.BubbleSort(list);
        assertEquals(Arrays.asList(1, 2, 3), seconds(list));
    }

    @Test
    public void aSinglePhotoPicksTheNearestAspect() throws Exception {
        User.startEditor(400, 300, Color.RED);
        assertEquals("4:3", TelmeLix.CURRENT_ASPECT);
        // The canvas takes that shape.
        assertEquals(3 * EditorActivity.centerContainer.getWidth(), 4 * EditorActivity.centerContainer.getHeight());
    }

    @Test
    public void exifRotate90IsTurnedUpright() throws Exception {
        // 40 x 20, red left and blue right; turned 90 degrees clockwise red is on top.
        Bitmap photo = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        // With filtering off, scaling is nearest-neighbour, so columns 0 to 19 stay red and
        // columns 20 to 39 stay blue with no blended seam.
        photo = Bitmap.createScaledBitmap(photo, 40, 20, false);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // Only the tag changes and the pixels stay landscape, so any turn must come from
        // rotateBitmap reading the tag.
        exif.saveAttributes();

        Bitmap upright = ExifUtil.rotateBitmap(file.getPath(), BitmapFactory.decodeFile(file.getPath()));
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        // The samples sit 15 pixels on either side of the new seam at y = 20, clear of JPEG blur.
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200);
        assertTrue(Color.blue(upright.getPixel(10, 35)) > 200);
    }

    private static ArrayList<Integer> seconds(ArrayList<Pair<Integer, Integer>> pairs) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Pair<Integer, Integer> p : pairs)
            list.add(p.second);
        return list;
    }
}
