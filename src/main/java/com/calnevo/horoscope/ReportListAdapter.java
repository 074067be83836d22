package com.calnevo.horoscope;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows each row's "First" (the name) over its "Second" (date and time).
 */
public class ReportListAdapter extends SimpleAdapter {
    public ReportListAdapter(Context context, ArrayList<HashMap> rows) {
        super(context, (List) rows, android.R.layout.simple_list_item_2,
                new String[]{"First", "Second"}, new int[]{android.R.id.text1, android.R.id.text2});
    }
}
