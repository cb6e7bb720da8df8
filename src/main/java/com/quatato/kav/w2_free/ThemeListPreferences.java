/*
 * List preference whose picker dialog is built on a ThemeListAdapter. The constructor decodes four
 * preview bitmaps next to the names array, onPrepareDialogBuilder gives the adapter the stored
 * choice's index, and persistSelection saves a picked index under the key when the change listener
 * accepts it.
 */
package com.quatato.kav.w2_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class ThemeListPreferences extends ListPreference {

    public final Bitmap[] previews;
    public final String[] names;


    public ThemeListPreferences(Context context, AttributeSet attrs) {

        super(context, attrs);
        final Resources res = context.getResources();
        names = res.getStringArray(R.array.pref_theme_array_names);
        previews = new Bitmap[names.length];
        // Four slots are filled by index, so the names array needs at least four entries.
        previews[0] = BitmapFactory.decodeResource(res, R.drawable.theme1);
        previews[1] = BitmapFactory.decodeResource(res, R.drawable.theme2);
        previews[2] = BitmapFactory.decodeResource(res, R.drawable.theme3);
        previews[3] = BitmapFactory.decodeResource(res, R.drawable.theme4);
    }

    // Stores the chosen index and closes the picker dialog
    public void persistSelection(int which) {
        // A rejected value skips the write, but the dialog is still dismissed below.
        if (callChangeListener(String.valueOf(which))) {

            SharedPreferences pref = getSharedPreferences();
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(getKey(), String.valueOf(which));
            edit.commit();
        }

        this.getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        SharedPreferences pref = this.getSharedPreferences();
        // Here the default is "1", not "0" as in the other pickers; with nothing stored, the row
        // whose entry value is "1" starts selected, which is the second row when the entry values
        // run "0" to "3".
        int selected = this.findIndexOfValue(pref.getString(this.getKey(), "1"));

        ListAdapter adapter = new ThemeListAdapter(this, this.getContext(), this, selected);

        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }


}
