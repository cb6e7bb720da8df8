/*
 * List preference whose picker dialog is built on an ArrowMHListAdapter. The constructor fills
 * public name and preview arrays from resources, onPrepareDialogBuilder gives the adapter the
 * index of the stored value, and persistSelection saves a picked index under the preference key.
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

public class ArrowMHListPreferences extends ListPreference {

    public final Bitmap[] previews;
    public final String[] names;


    public ArrowMHListPreferences(Context context, AttributeSet attrs) {

        super(context, attrs);
        final Resources res = context.getResources();
        names = res.getStringArray(R.array.pref_clock_arrow_mh_array_names);
        // Sized by the names array, but only slots 0 and 1 are decoded, so at least two names are
        // needed and any extra slots stay null.
        previews = new Bitmap[names.length];
        previews[0] = BitmapFactory.decodeResource(res, R.drawable.set_hm_lite);
        previews[1] = BitmapFactory.decodeResource(res, R.drawable.set_mh_dark);

    }

    // Stores the chosen index and closes the picker dialog
    public void persistSelection(int which) {
        if (callChangeListener(String.valueOf(which))) {

            SharedPreferences pref = getSharedPreferences();
            SharedPreferences.Editor edit = pref.edit();
            // The index itself is the stored value, so row 1 becomes "1"; onPrepareDialogBuilder
            // finds it again only when the entry values are index strings.
            edit.putString(getKey(), String.valueOf(which));
            edit.commit();
        }

        this.getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        SharedPreferences pref = this.getSharedPreferences();
        int selected = this.findIndexOfValue(pref.getString(this.getKey(), "0"));

        ListAdapter adapter = new ArrowMHListAdapter(this, this.getContext(), this, selected);

        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }


}
