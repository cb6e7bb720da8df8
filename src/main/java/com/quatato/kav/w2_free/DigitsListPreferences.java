/*
 * List preference whose picker dialog is built on a DigitsListAdapter. The constructor stores
 * names and two decoded previews in public arrays, onPrepareDialogBuilder hands the adapter the
 * index of the stored value, and persistSelection saves a picked index if the change listener
 * allows it.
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

public class DigitsListPreferences extends ListPreference {

    public final Bitmap[] previews;
    public final String[] names;


    public DigitsListPreferences(Context context, AttributeSet attrs) {

        super(context, attrs);
        final Resources res = context.getResources();
        names = res.getStringArray(R.array.pref_clock_digits_array_names);
        // previews matches the names length, but only the first two entries are filled; the rest
        // stay null.
        previews = new Bitmap[names.length];
        previews[0] = BitmapFactory.decodeResource(res, R.drawable.set_dial_lite);
        previews[1] = BitmapFactory.decodeResource(res, R.drawable.set_dial_dark);

    }

    // Stores the chosen index and closes the picker dialog
    public void persistSelection(int which) {
        // The listener is asked first; on a veto the stored value stays as it was.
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
        // For a stored "1" and entry values "0" and "1", findIndexOfValue returns 1 and that row
        // is passed as selected.
        int selected = this.findIndexOfValue(pref.getString(this.getKey(), "0"));

        ListAdapter adapter = new DigitsListAdapter(this, this.getContext(), this, selected);

        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

}
