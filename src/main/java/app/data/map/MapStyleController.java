/*
 * Keeps the chosen map style in preferences and applies it to a GoogleMap, and opens the
 * style-picking dialog. The owner builds it with an activity and a map and may call setFragment
 * first; setMapStyle stores the id under "map_style_id" and then maps it to a raw style resource.
 * showStyleDialog attaches the dialog to that fragment, if one was set, and shows it through the
 * activity's support fragment manager.
 */
package app.data.map;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.PreferenceStore;
import com.zalnevan.MapStyleDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.saferoad.business.R;

public class MapStyleController {

    private FragmentActivity fragmentManager;
    private GoogleMap googleMap;
    private androidx.fragment.app.Fragment fragment;

    public MapStyleController(FragmentActivity fragmentManager, GoogleMap googleMap) {
        this.fragmentManager = fragmentManager;
        this.googleMap = googleMap;
    }

    /**
     * Stores the id under the fixed key "map_style_id", passing the value first and the key
     * second.
     */
    private void saveStyleId(int styleId) {
        PreferenceStore.getInstance().putInt(styleId, "map_style_id");
    }

    public void setMapStyle(int styleId) {

        // The id is saved before the switch, so an id the switch does not know is still stored
        // even though the map is left unchanged.
        saveStyleId(styleId);
        MapStyleOptions mapStyleOptions = null;

        switch (styleId) {
            // Passing a null style to the map drops any custom style, so "standard" restores the
            // default look.
            case R.string.standard:
                mapStyleOptions = null;
                break;
            case R.string.aubergine:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(fragmentManager, R.raw.mapstyle_aubergine);
                break;
            case R.string.dark:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(fragmentManager, R.raw.mapstyle_dark);
                break;
            case R.string.night:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(fragmentManager, R.raw.mapstyle_night);
                break;
            case R.string.retro:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(fragmentManager, R.raw.mapstyle_retro);
                break;
            case R.string.silver:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(fragmentManager, R.raw.mapstyle_sliver);
                break;
            // Unknown ids return here without calling googleMap.setMapStyle, so the current style
            // stays as it is.
            default:
                return;
        }

        googleMap.setMapStyle(mapStyleOptions);

    }

    public void setFragment(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    public void showStyleDialog() {
        MapStyleDialog dialogFragment = MapStyleDialog.newInstance();

        // With no fragment set, the dialog is shown without a target fragment.
        if (fragment != null) {
            dialogFragment.setTargetFragment(fragment, 1990);
        }

        dialogFragment.show(fragmentManager.getSupportFragmentManager(), "MapStyleDialogFragment");
    }

}
