/*
 * Builds an AlertDialog item list from the style labels and reports the tapped style through
 * HostFragment.MapStyleListener. With no matching target fragment, the tap only closes the dialog.
 */
package com.zalnevan;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.saferoad.business.R;

/**
 * Lists the map styles; the one tapped goes, as its string resource id, to the target fragment.
 */
public class MapStyleDialog extends DialogFragment {

    /**
     * The array order sets the list order, and the tapped row index picks the entry, so row 2
     * sends the id of R.string.dark.
     */
    private static final int[] STYLES = {R.string.standard, R.string.aubergine, R.string.dark,
            R.string.night, R.string.retro, R.string.silver};

    public static MapStyleDialog newInstance() {
        return new MapStyleDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[STYLES.length];
        for (int i = 0; i < STYLES.length; i++) names[i] = getString(STYLES[i]);
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (dialog, which) -> {
                    if (getTargetFragment() instanceof HostFragment.MapStyleListener)
                        ((HostFragment.MapStyleListener) getTargetFragment()).onMapStyleSelected(STYLES[which]);
                })
                .create();
    }
}
