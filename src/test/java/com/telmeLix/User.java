/*
 * Drives the app under Robolectric as a user would. photos() resets the app's static flags and
 * writes solid-colour JPEGs into the public Pictures folder. startEditor() then opens the
 * launcher, marks every photo and presses Next, and opens the editor from the intent that Next
 * produced. The remaining helpers act on a running editor: main() and tool() tap menu buttons
 * found by tag type, pick() taps a cell in the newest dialog, and touch() and drag() send pointer
 * events. idle() runs whatever is queued on the main looper.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device and the user in the tests: photos on the device, the launcher, taps and touches.
 */
class User {

    /** Puts one photo of each colour (w x h) into Pictures; a fresh process starts from the statics' defaults. */
    static void photos(int w, int h, int... colors) throws Exception {
        // The statics are reset before any photo is written, so each run starts from the same
        // flags whatever an earlier run left set.
        TelmeLix.resetToDefaults();
        TelmeLix.isDialogUp = false;
        TelmeLix.backFromFinish = false;
        EditorActivity.isupdateTimerThreadRun = false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs does nothing when the folder already exists, so calling photos repeatedly is
        // fine.
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Files are named by index (photo0.jpg, photo1.jpg, and so on), so a later call
            // overwrites the files with the same index.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"))) {
                // JPEG at quality 95 is lossy, so decoded pixels may differ slightly from
                // colors[i].
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
    }

    /** Opens the launcher, marks every photo, presses Next and brings up the editor with focus. */
    static ActivityController<EditorActivity> startEditor(int w, int h, int... colors) throws Exception {
        photos(w, h, colors);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so MainActivity gets the same
        // intent it would get from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = markAllAndNext(launcher);
        // Robolectric only records the activity that Next tried to start, so that intent is
        // replayed here to build the editor.
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, next).setup();
        // setup() does not deliver window focus, so it is sent explicitly for code that runs on
        // onWindowFocusChanged.
        editor.windowFocusChanged(true);
        idle();
        return editor;
    }

    static Intent markAllAndNext(Activity launcher) {
        GridView grid = (GridView) launcher.findViewById(R.id.photoGrid);
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        launcher.findViewById(R.id.buttonNext).performClick();
        // This is null if pressing Next started no activity.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main-row button tagged with this menu type. */
    static void main(EditorActivity ea, int type) {
        // The boolean chooses the main row (true) or the tool row (false).
        ea.getImageViewByTypeInTag(type, true).performClick();
    }

    /** Taps the tool-row button tagged with this menu type. */
    static void tool(EditorActivity ea, int type) {
        ea.getImageViewByTypeInTag(type, false).performClick();
    }

    /** Picks item position in the dialog that is up. */
    static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.dialogGrid);
        // The cell view is built fresh from the adapter rather than taken from the grid's
        // children, so the tap works even if that cell was never laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** One pointer per (x, y) pair, all with the same action. */
    static void touch(View v, int action, float... xy) {
        // Integer division drops a trailing odd value; for example, five floats give two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n-1 in argument order.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action is passed as given, so for ACTION_POINTER_DOWN or ACTION_POINTER_UP the
        // caller must pack the pointer index into it. For example, touch(v, ACTION_DOWN, 10, 20,
        // 30, 40) sends ids 0 and 1 at (10, 20) and (30, 40), with down time equal to event time.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A one-finger stroke or drag from (x0, y0) to (x1, y1). */
    static void drag(WorkAreaView v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // One midpoint move comes before the final one; for example, a drag from (0, 0) to (100,
        // 50) passes through (50, 25).
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }
}
