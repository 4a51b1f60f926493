/*
 * Builds one picker dialog for a single editor menu type. For BRUSH and ERASE it hides the grid,
 * shows a slider tied to the matching stroke global and switches the work area to drawing or
 * erasing. For every other type it lists names from Resources.getSourcePhotos, and on a tap pick
 * applies that name to the editor or to the static work area before closing. Every way of closing
 * passes through dismiss, which clears TelmeLix.isDialogUp and calls the caller's DialogInterface
 * before the real dismiss.
 */
package com.telmeLix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.gpuimage.GPUImageColorInvertFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.gpuimage.GPUImageSepiaFilter;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

import java.util.ArrayList;

/**
 * The editor's picker for one menu type: a grid of items for aspects, colours, frames, stickers
 * and filters, or a stroke slider for brush and erase. A pick applies at once and closes.
 */
public class CustomDialog extends Dialog {

    public interface DialogInterface {
        /**
         * Called on every close; its boolean result is ignored.
         */
        boolean onDismiss();
    }

    EditorActivity ea;
    int type;
    DialogInterface dialogInterface;
    /**
     * Names shown in the grid, such as hex colours, "w:h" aspects or drawable names. It stays null
     * in slider mode.
     */
    ArrayList<String> items;

    /**
     * enableBottomButtons is false at every call, and nothing is built for true.
     */
    public CustomDialog(Context context, EditorActivity ea, int type, boolean enableBottomButtons, DialogInterface dialogInterface) {
        super(context);
        this.ea = ea;
        this.type = type;
        this.dialogInterface = dialogInterface;

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);

        Button close = (Button) findViewById(R.id.dialogClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        GridView grid = (GridView) findViewById(R.id.dialogGrid);

        if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE) {
            grid.setVisibility(View.GONE);
            SeekBar seekBar = (SeekBar) findViewById(R.id.dialogSeekBar);
            seekBar.setVisibility(View.VISIBLE);
            // Progress 0 to 99 is a stroke of 1 to 100, so the stroke never reaches 0.
            seekBar.setMax(99);
            // For example, a brush stroke of 12 sets progress 11. The stroke value is cast to int
            // before the offset is taken.
            seekBar.setProgress((int) (type == TelmeLix.BRUSH ? TelmeLix.CURRENT_BRUSH_STROKE : TelmeLix.CURRENT_ERASE_STROKE) - 1);

            // The editor's click clears DRAW_MODE, and erasing needs it as much as drawing.
            WorkAreaView.DRAW_MODE = true;
            // Applies the current stroke at once, so the paint is correct even if the slider is
            // never touched.
            setStrokeMode();

            // The listener is attached after setProgress, so the initial position does not write
            // the stroke back.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (CustomDialog.this.type == TelmeLix.BRUSH)
                        TelmeLix.CURRENT_BRUSH_STROKE = progress + 1;
                    else
                        TelmeLix.CURRENT_ERASE_STROKE = progress + 1;
                    // The paint reads the stroke only when the mode is set.
                    setStrokeMode();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            // Positions in this list are what pick uses to number frames and to choose filters.
            items = new Resources().getSourcePhotos(type, context, true);
            grid.setAdapter(new ItemAdapter());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // pick runs before dismiss, so the change is already applied when the caller's
                    // onDismiss runs.
                    pick(position);
                    dismiss();
                }
            });
        }
    }

    /**
     * Rebuilds the work area's paint from the stroke and colour globals; setErase also sets the
     * clearing mode.
     */
    void setStrokeMode() {
        if (type == TelmeLix.BRUSH)
            EditorActivity.workArea.setDraw();
        else
            EditorActivity.workArea.setErase();
    }

    void pick(int position) {
        String name = items.get(position);
        // Looked up for every type, though only frames, stickers and edits use it. getIdentifier
        // returns 0 when no drawable has that name.
        int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());

        if (type == TelmeLix.ASPECT) {
            ea.setAspectRation(name);
            // populateFormat redraws the aspect button from the new CURRENT_ASPECT.
            ea.populateFormat();
        } else if (type == TelmeLix.BACKGROUND) {
            // BACKGROUND names are hex colours without the '#'.
            TelmeLix.CURRENT_BACKGROUND = Color.parseColor("#" + name);
            EditorActivity.workArea.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
        } else if (type == TelmeLix.FRAME) {
            // Frames are numbered from 1 in list order.
            Frame frame = new Frame(resId, name, Settings.getInstance(getContext()).getFramePrefix(), TelmeLix.CURRENT_ASPECT, position + 1, false, -1, -1);
            // The frame takes the centre container's layout size, and addFrame stretches the
            // bitmap to that size.
            frame.setFrameWidth(EditorActivity.centerContainer.getLayoutParams().width);
            frame.setFrameHeight(EditorActivity.centerContainer.getLayoutParams().height);
            EditorActivity.workArea.addFrame(frame);
            TelmeLix.CURRENT_FRAME_RESOURCE = resId;
        } else if (type == TelmeLix.ADD || type == TelmeLix.STICKERS) {
            // ADD and STICKERS both append a new sticker; EDIT below replaces the last sticker
            // instead.
            ea.addSticker(BitmapFactory.decodeResource(getContext().getResources(), resId), name);
        } else if (type == TelmeLix.EDIT) {
            EditorActivity.changeLastSticker(BitmapFactory.decodeResource(getContext().getResources(), resId), name);
        } else if (type == TelmeLix.FILTER) {
            // Same order as the names Resources gives for FILTER.
            GPUImageFilter[] filters = {new GPUImageFilter(), new GPUImageGrayscaleFilter(), new GPUImageSepiaFilter(), new GPUImageColorInvertFilter()};
            // The position travels with the filter; the filter list later marks the row equal to
            // the selected image's filterPosition.
            EditorActivity.setImageWithFilter(getContext(), filters[position], position);
        } else if (type == TelmeLix.DRAW_COLOR) {
            // DRAW_COLOR names are hex colours without the '#'.
            TelmeLix.CURRENT_DRAW_COLOR = Color.parseColor("#" + name);
            // The Draw button's own branch repaints the colour icon and readies the brush.
            ea.getImageViewByTypeInTag(TelmeLix.DRAW, true).performClick();
        }
    }

    /**
     * Back reaches here through cancel, as do the close button and a pick.
     */
    @Override
    public void dismiss() {
        // Cleared before the callback, so onDismiss already sees that no dialog is up.
        TelmeLix.isDialogUp = false;
        dialogInterface.onDismiss();
        super.dismiss();
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = items.get(position);
            View view;

            // Filters appear as text rows of their names; every other type appears as an image
            // cell.
            if (type == TelmeLix.FILTER) {
                // A new view is built on every bind and convertView is never reused, so text and
                // image cells are never mixed up.
                TextView text = new TextView(getContext());
                text.setText(name);
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
                // The selected photo's current filter is marked.
                if (position == EditorActivity.workArea.getSelectedImage().filterPosition)
                    text.setBackgroundColor(Color.parseColor("#90CAF9"));
                view = text;
            } else {
                ImageView image = new ImageView(getContext());
                if (type == TelmeLix.BACKGROUND || type == TelmeLix.DRAW_COLOR) {
                    image.setBackgroundColor(Color.parseColor("#" + name));
                } else {
                    // Aspects are "w:h" and show the drawable icon_aspect_w_h.
                    if (type == TelmeLix.ASPECT)
                        name = "icon_aspect_" + name.replace(":", "_");
                    // For example, "16:9" becomes icon_aspect_16_9. A name with no drawable gives
                    // resource 0, which leaves the cell blank.
                    image.setImageResource(getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
                }
                view = image;
            }

            // 96dp cells; at density 3.0 that is 288 px.
            int size = (int) (96 * getContext().getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return view;
        }
    }
}
