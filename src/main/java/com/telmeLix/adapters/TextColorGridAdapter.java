/*
 * Backs a grid of colour swatches built from hex strings that lack the leading '#'. Each cell is a
 * plain View whose tap passes the parsed colour int to the CustomDialogInterface listener. The
 * adapter keeps no selection, and it ignores the listener's boolean result.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

// A grid of colour swatches; a tap hands the swatch's colour to the listener.
public class TextColorGridAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<String> colors;
    CustomDialogInterface listener;

    public interface CustomDialogInterface {
        /**
         * Receives an ARGB colour int; this adapter never reads the return value.
         */
        boolean onClick(int color);
    }

    public TextColorGridAdapter(Context context, ArrayList<String> colors, CustomDialogInterface listener) {
        this.mContext = context;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(mContext);
            // 40dp high, filling the column's width.
            int height = (int) (40 * mContext.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        // Parsed on every bind. Six hex digits give an opaque colour; eight digits carry alpha
        // first.
        final int color = Color.parseColor("#" + colors.get(position));
        swatch.setBackgroundColor(color);
        // The listener is replaced on every bind, so a recycled swatch always reports the colour
        // of its current position.
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(color);
            }
        });
        return swatch;
    }
}
