/*
 * List preference whose picker dialog is built on an ArrowSListAdapter. Two preview bitmaps are
 * decoded once in the constructor beside the names array, the adapter gets the stored choice's
 * index each time the dialog opens, and a picked index is saved as a string.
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

public class ArrowSListPreferences extends ListPreference {

    public final Bitmap[] previews;
    public final String[] names;


    public ArrowSListPreferences(Context context, AttributeSet attrs) {

        super(context, attrs);
        final Resources res = context.getResources();
        names = res.getStringArray(R.array.pref_clock_arrow_s_array_names);
        previews = new Bitmap[names.length];
        previews[0] = BitmapFactory.decodeResource(res, R.drawable.set_second_dark);
        previews[1] = BitmapFactory.decodeResource(res, R.drawable.set_second_lite);

    }

    // Stores the chosen index and closes the picker dialog
    public void persistSelection(int which) {
        // If the change listener rejects the value, nothing is written, but the dialog below is
        // still dismissed.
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
        // With nothing stored, "0" is looked up among the entry values; a value not found there
        // gives -1.
        int selected = this.findIndexOfValue(pref.getString(this.getKey(), "0"));

        ListAdapter adapter = new ArrowSListAdapter(this, this.getContext(), this, selected);

        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }


}
