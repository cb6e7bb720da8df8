/*
 * Shows the entries of a ThemeListPreferences object as my_list_item rows. Names and the count
 * come from list, but the icons come from preferences.previews, so if p and l are different
 * objects, their arrays must line up by index. Each row carries its position as id and a
 * ThemeItemClickListener, which persists that index through list.persistSelection.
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

class ThemeListAdapter extends BaseAdapter {

    final ThemeListPreferences preferences;
    Context                    context;
    ThemeListPreferences       list;
    int                        selectedIndex;

    public ThemeListAdapter(ThemeListPreferences p, Context c,
            ThemeListPreferences l, int s) {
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
        // This cast fails unless the context is an Activity.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        View rowView = inflater.inflate(
                R.layout.my_list_item,
                parent, false);

        // The id is the index the listener stores; for example, the fifth row stores 4.
        rowView.setId(position);

        rowView.setOnClickListener(new ThemeItemClickListener(this));

        ImageView imageView = rowView.findViewById(R.id.ivIcon);

        // preferences.previews must have an entry for each index of list.names.
        imageView.setImageBitmap(preferences.previews[position]);

        TextView textView = rowView.findViewById(R.id.tvNamesValue);
        textView.setText(list.names[position]);

        final RadioButton rbCheck = rowView
                .findViewById(R.id.rbCheck);

        // selectedIndex comes only from the constructor, and a value matching no position leaves
        // every row unchecked.
        if (selectedIndex == position)
            rbCheck.setChecked(true);
        else
            rbCheck.setChecked(false);

        return rowView;
    }

}
