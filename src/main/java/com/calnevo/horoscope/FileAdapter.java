/*
 * Renders FileItem rows for a list, inflating the layout passed to the constructor only when the
 * list has no recycled row to reuse, then filling two text views with the item's name and type.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FileAdapter extends ArrayAdapter<FileItem> {
    private int layout;

    public FileAdapter(Context context, int layout, List<FileItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its inflated views, so only the texts are reset below.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        FileItem item = getItem(position);
        ((TextView) view.findViewById(R.id.txtFileName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.txtFileType)).setText(item.getType());
        return view;
    }
}
