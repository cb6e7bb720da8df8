/*
 * Adapts a CBackgroundListPreferences object to a list view, using list.names for the count, items
 * and labels and list.previews for the icons. getView inflates a fresh my_list_item row per
 * position, marks the row whose position equals selectedIndex, and tags the row with its position
 * as id. The attached CBackgroundItemClickListener uses that id to persist the chosen index via
 * list.persistSelection.
 */
package com.quatato.kav.w2_free;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

class CBackgroundListAdapter extends BaseAdapter {

    final CBackgroundListPreferences preferences;
    Context                          context;
    CBackgroundListPreferences       list;
    int                              selectedIndex;

    public CBackgroundListAdapter(CBackgroundListPreferences p, Context c,
            CBackgroundListPreferences l, int s) {
        preferences = p;
        context = c;
        list = l;
        selectedIndex = s;
    }

    @Override
    public int getCount() {
        return list.names.length;
    }

    @Override
    public Object getItem(int position) {
        return list.names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stored context is cast to Activity to get its inflater; a different Context type
        // throws ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        View rowView = inflater.inflate(
                R.layout.my_list_item,
                parent, false);

        // The click listener reads this id, so the row at position 5 persists 5.
        rowView.setId(position);

        rowView.setOnClickListener(new CBackgroundItemClickListener(this));

        ImageView imageView = rowView.findViewById(R.id.ivIcon);
        // Assumes previews has an entry for every index of names.
        imageView.setImageBitmap(list.previews[position]);

        TextView textView = rowView.findViewById(R.id.tvNamesValue);
        textView.setText(list.names[position]);

        final RadioButton rbCheck = rowView
                .findViewById(R.id.rbCheck);
        // A selectedIndex that matches no position leaves all radio buttons unchecked.
        if (position == selectedIndex)
            rbCheck.setChecked(true);
        else
            rbCheck.setChecked(false);

        return rowView;
    }

}
