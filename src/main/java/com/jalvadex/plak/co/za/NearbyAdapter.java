/*
 * Adapts a list of ResponseItem places to simple text rows that show each place's label beside the
 * marker icon of its category code.
 */
package com.jalvadex.plak.co.za;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NearbyAdapter extends ArrayAdapter<ResponseItem> {
    // Marker icons of the categories 1..12
    private static final int[] icons = {R.drawable.m1, R.drawable.m2, R.drawable.m3, R.drawable.m4,
            R.drawable.m5, R.drawable.m6, R.drawable.m7, R.drawable.m8, R.drawable.m9, R.drawable.m10,
            R.drawable.m11, R.drawable.m12};

    public NearbyAdapter(Context context, ArrayList<ResponseItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row shows the place's name beside its category's marker icon
        TextView row = (TextView) super.getView(position, convertView, parent);
        ResponseItem item = getItem(position);
        // Replaces the toString text that the base row was given with the item's label.
        row.setText(item.getLabel());
        // Codes 1 to 12 map to icons 0 to 11, so code 2 gives m2; a code outside that range
        // throws.
        row.setCompoundDrawablesWithIntrinsicBounds(icons[item.getCode() - 1], 0, 0, 0);
        return row;
    }
}
