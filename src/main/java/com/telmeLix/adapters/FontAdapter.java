/*
 * Adapter for FontItem rows. Each row shows TelmeLix.CURRENT_TEXT in that item's typeface, and the
 * row whose file equals TelmeLix.CURRENT_FONT gets the selected colours from Settings. Both
 * globals are read each time a row is bound, so a change to either one only appears after
 * notifyDataSetChanged, which setTextForAdapter calls.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmeLix.R;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Settings;

/**
 * Shows the current text in every font. The row's tag holds the font file, which the editor reads
 * on a click; the current font's row is drawn selected.
 */
public class FontAdapter extends ArrayAdapter<FontItem> {

    Context mContext;
    int layoutResourceId;
    /**
     * The same array handed to the superclass; getView indexes it directly by position.
     */
    FontItem[] data;

    public FontAdapter(Context context, int layoutResourceId, FontItem[] data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent to get its layout params, but not attached to it, as an
            // adapter row must not be.
            convertView = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
        }

        FontItem item = data[position];
        TextView textView = (TextView) convertView.findViewById(R.id.fontTextView);
        textView.setText(TelmeLix.CURRENT_TEXT);
        textView.setTypeface(item.typeface);
        // The tag carries the font file, so a click handler can read it back from this TextView.
        textView.setTag(item.file);

        // Only a row whose file equals CURRENT_FONT is highlighted; no row is highlighted when
        // CURRENT_FONT matches none.
        if (item.file.equals(TelmeLix.CURRENT_FONT)) {
            // Settings stores colours without the leading '#', so it is added here;
            // Color.parseColor throws on a malformed value.
            textView.setTextColor(Color.parseColor("#" + Settings.fontSelectionSelectedColor));
            convertView.setBackgroundColor(Color.parseColor("#" + Settings.fontSelectionSelectedBackgroundColor));
        } else {
            textView.setTextColor(Color.parseColor("#" + Settings.fontSelectionNotSelectedColor));
            // Rows are recycled, so both branches set the text and background colours to clear any
            // earlier highlight.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    // The rows show TelmeLix.CURRENT_TEXT, so they are redrawn when it changes.
    public void setTextForAdapter() {
        notifyDataSetChanged();
    }
}
