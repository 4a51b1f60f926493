/*
 * Exercises the photo tools (add, filter, flip, duplicate and trash) on editors started with one
 * or two photos. It counts photos with countImagesByType(1) and cross-checks that count against
 * TelmeLix.NUM_OF_SELECTED_IMAGES after every change. Adding runs the real round trip: ADD starts
 * MainActivity for a result, the test drives that launcher's grid and Next button, and then it
 * feeds the result intent back to the editor. Settings and TelmeLix.MAX_PHOTOS are shared statics,
 * so the tests that change them restore them in finally blocks.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.GridView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {

    // Taps ADD, marks photo i in the launcher the editor starts, presses Next and hands back its result.
    private static void addPhoto(EditorActivity ea, int i) {
        // Clears leftovers so that the request read next is the one ADD starts, not an earlier
        // activity.
        shadowOf(ea).clearNextStartedActivities();
        User.tool(ea, TelmeLix.ADD);
        Intent request = shadowOf(ea).getNextStartedActivityForResult().intent;
        // Built from the editor's own request intent, as the system would start it.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, request).setup().get();
        GridView grid = (GridView) launcher.findViewById(R.id.photoGrid);
        // Position i serves as both position and id; in the single-photo case below, position 1 is
        // expected to be photo1.jpg.
        grid.performItemClick(grid.getChildAt(i), i, i);
        launcher.findViewById(R.id.buttonNext).performClick();
        // Delivers the launcher's result to the editor as RESULT_OK, and that delivery is what
        // adds the photo.
        shadowOf(ea).receiveResult(request, Activity.RESULT_OK, shadowOf(launcher).getResultIntent());
    }

    private static int photos() {
        return EditorActivity.workArea.countImagesByType(1);
    }

    @Test
    public void addTakesPhotosFromTheLauncherUpToTheLimit() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.PHOTO);
        addPhoto(ea, 0);
        // Two starting photos plus the one added.
        assertEquals(3, photos());
        assertEquals(3, TelmeLix.NUM_OF_SELECTED_IMAGES);

        // In single-photo mode the picked photo replaces the last one.
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        // Kept so the test can show below that the replaced photo left the image list.
        WorkAreaView.Img last = work.getLastImageByType(1);
        settings.setSinglePhoto(true);
        try {
            addPhoto(ea, 1);
        } finally {
            settings.setSinglePhoto(false);
        }
        assertEquals(3, photos());
        assertEquals(3, TelmeLix.NUM_OF_SELECTED_IMAGES);
        assertFalse(work.images.contains(last));
        assertTrue(work.getLastImageByType(1).path.endsWith("photo1.jpg"));

        // At MAX_PHOTOS no launcher starts, a toast says why.
        int max = TelmeLix.MAX_PHOTOS;
        // Three is the current count, so the limit is reached without adding anything.
        TelmeLix.MAX_PHOTOS = 3;
        shadowOf(ea).clearNextStartedActivities();
        try {
            User.tool(ea, TelmeLix.ADD);
        } finally {
            TelmeLix.MAX_PHOTOS = max;
        }
        assertNull(shadowOf(ea).getNextStartedActivity());
        assertEquals(ea.getString(R.string.too_many_photos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterWorksFromTheUnfilteredSource() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.rgb(220, 60, 30)).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.PHOTO);
        // Read from the stored photo rather than taken from rgb(220, 60, 30), since the stored
        // photo need not hold exactly the colour passed in, and the invert check below is exact.
        int source = work.getSelectedImage().b.getPixel(200, 150);

        User.tool(ea, TelmeLix.FILTER);
        User.pick(1);
        WorkAreaView.Img photo = work.getLastImageByType(1);
        int grey = photo.b.getPixel(200, 150);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertEquals(1, photo.filterPosition);
        // A filter changes the photo, not the number of photos.
        assertEquals(1, photos());
        assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);

        // Invert starts again from the source: the original colour inverted, not the grey.
        User.tool(ea, TelmeLix.FILTER);
        User.pick(3);
        // XOR with 0xFFFFFF inverts red, green and blue and keeps alpha; 220, 60, 30 would become
        // 35, 195, 225.
        assertEquals(source ^ 0xFFFFFF, work.getLastImageByType(1).b.getPixel(200, 150));
        assertEquals(3, work.getLastImageByType(1).filterPosition);
    }

    @Test
    public void flipMirrorsThePhotoAndKeepsTheCount() throws Exception {
        // A photo with a red left half and a blue right half.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(200, 0, 400, 300, blue);
        // At quality 95 the JPEG keeps the halves close to pure, and the samples at x = 50 and x =
        // 350 lie 150 pixels from the seam at 200.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "halves.jpg"))) {
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        EditorActivity ea = User.startEditor(400, 300).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.PHOTO);

        User.tool(ea, TelmeLix.FLIPX);
        // Read again after every flip, so the checks hold whether the tool changes the image in
        // place or swaps in a new one.
        WorkAreaView.Img photo = work.getSelectedImage();
        assertTrue(photo.flipX);
        assertTrue(Color.blue(photo.b.getPixel(50, 150)) > 200);
        assertTrue(Color.red(photo.b.getPixel(350, 150)) > 200);
        // A second Flip X undoes the first.
        User.tool(ea, TelmeLix.FLIPX);
        photo = work.getSelectedImage();
        assertFalse(photo.flipX);
        assertTrue(Color.red(photo.b.getPixel(50, 150)) > 200);

        // Flip Y keeps left and right.
        User.tool(ea, TelmeLix.FLIPY);
        photo = work.getSelectedImage();
        assertTrue(photo.flipY);
        assertTrue(Color.red(photo.b.getPixel(50, 150)) > 200);
        assertEquals(1, photos());
        assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);
    }

    @Test
    public void duplicateLandsFortyPixelsDownRight() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.PHOTO);
        WorkAreaView.Img original = work.getSelectedImage();

        User.tool(ea, TelmeLix.DUPLICATE);
        WorkAreaView.Img copy = work.getSelectedImage();
        assertTrue(copy != original && work.images.contains(original));
        // Half a pixel of tolerance for the float centres.
        assertEquals(original.getCenterX() + 40, copy.getCenterX(), 0.5);
        assertEquals(original.getCenterY() + 40, copy.getCenterY(), 0.5);
        assertEquals(2, photos());
        assertEquals(2, TelmeLix.NUM_OF_SELECTED_IMAGES);
    }

    @Test
    public void trashDeletesTheSelectedPhotoButNotTheLast() throws Exception {
        EditorActivity ea = User.startEditor(400, 300, Color.RED, Color.BLUE).get();
        WorkAreaView work = EditorActivity.workArea;
        User.main(ea, TelmeLix.PHOTO);
        WorkAreaView.Img selected = work.getSelectedImage();

        User.tool(ea, TelmeLix.TRASH);
        assertFalse(work.images.contains(selected));
        assertEquals(1, photos());
        assertEquals(1, TelmeLix.NUM_OF_SELECTED_IMAGES);

        // With one photo left, Trash refuses and explains why in a toast.
        User.tool(ea, TelmeLix.TRASH);
        assertEquals(1, photos());
        assertEquals(ea.getString(R.string.delete_last_photo), ShadowToast.getTextOfLatestToast());
    }
}
