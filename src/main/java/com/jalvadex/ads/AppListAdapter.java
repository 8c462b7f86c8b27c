/*
 * Lists each app from the app_names resource as an AppEntry, pairing it by index with app_packages
 * and AppUtils.appIcons and building its store URL for the given store; each row shows the name
 * with the icon at its left.
 */
package com.jalvadex.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class AppListAdapter extends ArrayAdapter<AppEntry> {

    public AppListAdapter(Context context, String appStore) {
        super(context, android.R.layout.simple_list_item_1);
        String[] names = context.getResources().getStringArray(R.array.app_names);
        String[] packages = context.getResources().getStringArray(R.array.app_packages);
        // The three arrays must line up by index and hold at least as many entries as names.
        for (int i = 0; i < names.length; i++) {
            add(new AppEntry(names[i], AppUtils.appIcons[i], AppUtils.storeUrl(packages[i], appStore)));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row shows the app's name beside its icon
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
        return row;
    }
}
