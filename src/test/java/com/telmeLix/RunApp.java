/*
 * Screens are drawn from each activity's decor view after the main looper is idled, so pending
 * layout and posted work show in the picture. Both activities are resolved from intents: the
 * launcher from the package manager's launch intent, and the editor from the intent that the Next
 * button starts. No activity class is named in the code.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the device and this class the user. It copies the photos in
 * -Dphotos=DIR into the device's Pictures folder, opens the launcher, marks every photo, presses
 * Next, and saves a PNG of each screen under target/screens/.
 * Run: mvn -q test -Dtest=RunApp -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The photos property must name an existing directory, since listFiles returns null
        // otherwise; Files.copy fails if Pictures already holds a file of the same name.
        for (File photo : new File(System.getProperty("photos")).listFiles()) {
            Files.copy(photo.toPath(), new File(pictures, photo.getName()).toPath());
        }

        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the launch component is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();

        GridView grid = (GridView) launcher.findViewById(R.id.photoGrid);
        // Marks every photo the adapter holds, with one click per position.
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen(launcher, "1-picker");

        launcher.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        // Gives the editor window focus, as a shown window has on a device, before idling lets its
        // posted work finish.
        editor.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        screen(editor.get(), "2-editor");
    }

    static void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Sized to the decor view, which setup has already laid out; PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project root when the test runs through
        // Maven.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
