/*
 * Scans the public DCIM and Pictures folders, including all subfolders, for JPEG and PNG files. It
 * shows them in a grid of thumbnails that are decoded lazily, and lets the user mark photos up to
 * a limit. Next either returns the marked paths as a result when TelmeLix.isStartedFromEditor is
 * set, or stores them in TelmeLix.allPaths and starts EditorActivity with the same array. In both
 * cases this screen then finishes. The scan runs once in onCreate, and thumbs is sized to match
 * photos at that moment.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: lists the photos on the device, lets the user mark some and hands their paths to
 * the editor, or back to it as a result when the editor asked for more photos.
 */
public class MainActivity extends Activity {

    /**
     * Used both as the grid cell size in raw pixels and as the target length of a thumbnail's
     * longer side in decodeThumb.
     */
    static final int THUMB_SIZE = 100;

    /**
     * Absolute paths in scan order: DCIM first, then Pictures, with each folder's entries sorted.
     * A grid position is an index both into this list and into thumbs.
     */
    ArrayList<String> photos = new ArrayList<>();
    // Marked paths in tap order, so the editor gets them in the order they were picked.
    ArrayList<String> marked = new ArrayList<>();
    /**
     * A cache that runs parallel to photos; each slot stays null until its cell is first shown.
     */
    Bitmap[] thumbs;
    GridView photoGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are loaded first, because everything after (and the editor) reads them.
        Settings.getInstance(getApplicationContext());

        setContentView(R.layout.activity_main);

        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        // Sized after both scans, so index i always lines up with photos.get(i).
        thumbs = new Bitmap[photos.size()];

        photoGrid = (GridView) findViewById(R.id.photoGrid);
        photoGrid.setAdapter(new PhotoAdapter());
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // Tapping a marked photo unmarks it; this branch never checks the limit.
                if (marked.contains(path)) {
                    marked.remove(path);
                } else {
                    // The editor holds at most MAX_PHOTOS, counting those it already has.
                    int max = TelmeLix.MAX_PHOTOS - TelmeLix.NUM_OF_SELECTED_IMAGES;
                    // Single-photo mode replaces the limit with 1, whatever the editor already
                    // holds.
                    if (Settings.getInstance(getApplicationContext()).isSinglePhoto())
                        max = 1;
                    // For example, with MAX_PHOTOS at 6 and 4 photos already in the editor, max is
                    // 2, so a third mark is refused with a toast and the grid is not redrawn. If
                    // max is 0 or less, every mark is refused.
                    if (marked.size() >= max) {
                        Toast.makeText(getApplicationContext(), getString(R.string.too_many_marked), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    marked.add(path);
                }
                ((BaseAdapter) photoGrid.getAdapter()).notifyDataSetChanged();
            }
        });

        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stays on this screen.
                if (marked.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pick_a_photo), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The array keeps tap order. The same array is used both as the extra and as
                // allPaths.
                String[] paths = marked.toArray(new String[0]);
                if (TelmeLix.isStartedFromEditor) {
                    // The editor asked for more photos (request code 1) and reads "all_path".
                    setResult(RESULT_OK, new Intent().putExtra("all_path", paths));
                } else {
                    // The editor reads both the extra and TelmeLix.allPaths when it starts.
                    TelmeLix.allPaths = paths;
                    Intent i = new Intent(MainActivity.this, EditorActivity.class);
                    i.putExtra("all_path", paths);
                    startActivity(i);
                }
                // Going home from the editor starts a new launcher, so this one is not kept.
                finish();
            }
        });
    }

    /**
     * Adds the JPEG and PNG files in dir and below, sorted by name so the order is stable.
     */
    void findPhotos(File dir) {
        // listFiles also returns null when dir is a plain file or can't be read, so those cases
        // are skipped as well.
        File[] files = dir.listFiles();
        // A folder that does not exist lists as null.
        if (files == null)
            return;
        // File ordering compares path names lexicographically, so the order follows names, not
        // dates.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                // A subfolder's photos are listed where that folder sorts among its siblings,
                // before any entries that come after it.
                findPhotos(f);
            } else {
                // Lower-cased so that endings such as .JPG and .Png match too.
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    photos.add(f.getAbsolutePath());
            }
        }
    }

    /**
     * Decodes the photo at a power-of-two sample size that leaves its longer side about
     * THUMB_SIZE px, so full-size photos are never held in memory.
     */
    static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // For example, a longer side of 4000 doubles sample up to 32, because 4000/64 = 62 is
        // below 100; the thumbnail comes out 125 px. An unreadable file leaves the dimensions at
        // -1, so sample stays 1 and the second decode returns null.
        while (longer / (sample * 2) >= THUMB_SIZE)
            sample *= 2;
        // Fresh options, so inJustDecodeBounds is false for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is always a cell this adapter built earlier, so the cast holds. A new
            // cell is made only when none is offered for reuse.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(MainActivity.this);
                image.setLayoutParams(new GridView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(8, 8, 8, 8);
            }
            // Thumbnails are kept, so scrolling back does not decode them again.
            if (thumbs[position] == null)
                thumbs[position] = decodeThumb(photos.get(position));
            // A null thumbnail, from a failed decode, leaves the cell empty and is decoded again
            // on the next bind.
            image.setImageBitmap(thumbs[position]);
            // A marked photo shows a blue frame in its padding.
            image.setBackgroundColor(marked.contains(photos.get(position)) ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
            return image;
        }
    }
}
