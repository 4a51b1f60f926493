/*
 * Shows the bitmap held in TelmeLix.finishBitmap and offers two actions. Save asks the editor
 * stored by setEditor for a bitmap, writes it as a JPEG into the public Pictures folder and then
 * recycles it. Back, whether the button or the back key, sets TelmeLix.backFromFinish and closes
 * the screen. setEditor must have run before Save is tapped, because save calls makeBitmap on that
 * static field.
 */
package com.telmeLix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the finished picture the editor captured and saves it at twice the size.
 */
public class FinishActivity extends Activity {

    // The editor stays alive under this screen; Save asks it to render the full-size picture.
    static EditorActivity editor;

    /**
     * The editor is kept in a static field, so every FinishActivity instance shares it until it is
     * set again.
     */
    public static void setEditor(EditorActivity editorActivity) {
        editor = editorActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        ImageView finishImage = (ImageView) findViewById(R.id.finishImage);
        // The picture is whatever TelmeLix.finishBitmap holds when this screen is created; nothing
        // is rendered here.
        finishImage.setImageBitmap(TelmeLix.finishBitmap);

        Button buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Button buttonBackFinish = (Button) findViewById(R.id.buttonBackFinish);
        buttonBackFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    void save() {
        // This is the public Pictures folder on shared storage. The result of mkdirs is ignored,
        // so a folder that can't be made only shows up as an IOException when the stream opens.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The time in the name keeps each save from overwriting the last.
        File file = new File(dir, "collage_" + System.currentTimeMillis() + ".jpg");
        Bitmap bmp = editor.makeBitmap();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. The stream is closed by try-with-resources once the toast has
            // been queued.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Toast.makeText(getApplicationContext(), getString(R.string.saved_to, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // A failed write shows no toast, so the stack trace is its only sign.
            e.printStackTrace();
        }
        // The rendered bitmap is released whether or not the write succeeded, so it must not be
        // used after this line.
        bmp.recycle();
    }

    // The editor's onResume rebuilds its footers when it sees backFromFinish.
    void goBack() {
        TelmeLix.backFromFinish = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the Back button, so backFromFinish is always set
        // before this screen closes.
        goBack();
    }
}
