/*
 * Static map helpers that build marker icons and options, turn a coordinate into place names,
 * derive zoom levels and offsets from distances, and parse and measure coordinates. The methods
 * share no state; CircleManager uses distanceMeters to turn a pixel radius into meters.
 */
package com.utilities.circles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.welnonex.BaseActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.utilities.AppUtils;

import java.util.List;

public class GeoUtils {


    /**
     * Resolves the resource through the static context held on BaseActivity, draws it at its
     * intrinsic size into an ARGB_8888 bitmap and wraps that bitmap for use as a marker icon.
     */
    public static BitmapDescriptor createIconDescriptor(int id) {
        Drawable drawing = ContextCompat.getDrawable(BaseActivity.appContext, id);
        drawing.setBounds(0, 0, drawing.getIntrinsicWidth(), drawing.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawing.getIntrinsicWidth(), drawing.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawing.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static MarkerOptions createMarkerOptions(LatLng loc, BitmapDescriptor icon) {
        MarkerOptions m = new MarkerOptions();
        m.position(loc);
        m.icon(icon);
        // Centers the icon on the position instead of the default bottom-center anchor.
        m.anchor(0.5f, 0.5f);
        return m;
    }


    /**
     * Reverse geocode a location
     *
     * @param act context used by the geocoder
     * @param loc location to look up
     * @return array that contains:[locality, admin_area, country, address_line], empty on failure
     */
    public static String[] reverseGeocode(Context act, LatLng loc) {

        // Stays empty when the lookup fails: an empty or null result makes list.get(0) throw, and
        // the catch absorbs it.
        String[] results = new String[]{};
        Geocoder geocoder = new Geocoder(act, AppUtils.getCurrentLocale());

        try {
            List<Address> list = geocoder.getFromLocation(loc.latitude, loc.longitude,
                    1);

            Address add = list.get(0);
            // Prefers the sub-locality, then the locality, and falls back to the admin area when
            // both are missing.
            String locality = add.getSubLocality() == null ? add.getLocality() : add.getSubLocality();
            String state = add.getAdminArea();
            String country = add.getCountryName();
            String completeadress = add.getAddressLine(0);
            if (locality == null) locality = state;
            results = new String[]{locality, state, country, completeadress};

        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }


    public static int zoomForRadius(double ratio) {
        // Each doubling of the ratio lowers the zoom by one level from 16 at 500; e.g. 500 returns
        // 15, 1000 returns 14, and 700 gives about 15.5, truncated to 15, and returns 14.
        double zoomCoefficiant = 16 - Math.log(ratio / 500f) / Math.log(2);
        return (int) zoomCoefficiant - 1;
    }



    public static LatLng offsetLatLng(LatLng point, double distance) {
        double radius = 6371009f;
        // Converts meters to an angle on a sphere of mean Earth radius, then widens it for
        // longitude by 1/cos(latitude); e.g. about 111195 m is 1 degree, which at latitude 60
        // becomes 2 degrees, so the point moves due east.
        double deltaLatitude = Math.toDegrees(distance / radius);
        double deltaLongitude = deltaLatitude / Math.cos(Math.toRadians(point.latitude));
        return new LatLng(point.latitude, point.longitude + deltaLongitude);
    }

    // Parses "lat,lng", optionally wrapped in parentheses.
    public static LatLng parseLatLng(String sLatLng)
    {
        LatLng location = null;
        try
        {
            if (sLatLng == null || sLatLng.length() <= 3)
                return null;

            // Strips parentheses so "(25.2,55.3)" and "25.2,55.3" parse alike.
            String sCruncedLatLng = sLatLng.contains("(") || sLatLng.contains(")") ? sLatLng.replaceAll("[()]", "") : sLatLng;
            String[] temp         = sCruncedLatLng.split(",");

            // Rejects only when both parts are shorter than three characters; input without a
            // comma throws on temp[1] and, like a bad number, ends in the catch with null.
            if (temp[0].length() < 3 && temp[1].length() < 3)
                return null;

            location = new LatLng(Double.parseDouble(temp[0]), Double.parseDouble(temp[1]));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return location;
    }

    public static double distanceMeters(LatLng a, LatLng b) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters into results[0] as a float,
        // widened here to double.
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }
}
