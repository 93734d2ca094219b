/*
 * Static helpers for location permission checks, date and distance formatting, logout, and lookups
 * that turn vehicle status or type codes and place types into icons, map markers, drawables and
 * status labels. Each vehicle lookup switches on a code string and sends unknown codes to the
 * car_0 image or, for text, the stopped label. A new code therefore has to be added to every
 * lookup that should handle it. Language helpers read the LANGUAGE entry of PreferenceStore.
 */
package com.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.welnonex.LoginActivity;
import com.application.MyApplication;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.saferoad.business.R;

import app.data.PreferenceStore;

import java.util.ArrayList;
import java.util.Locale;

public class AppUtils {

    /**
     * Below Android 6.0 permissions are granted at install, so true is returned directly. From 6.0
     * on, a missing fine-location grant starts a request and returns false, and the answer arrives
     * later in the activity's permission result callback.
     */
    public static boolean checkLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.getApplicationContext().checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestLocationPermission(activity);
                return false;
            }
        } else {
            return true;
        }
    }

    private static void requestLocationPermission(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Both branches request fine and coarse location with request code 8, which the
            // activity's result handler receives back.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    8);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    8);
        }
    }

    /**
     * No zero padding, and the month is printed as passed: formatDate(5, 3, 99) returns "5/3/99".
     */
    public static String formatDate(int day, int month, int year) {
        return day + "/" + month + "/" + year;
    }

    public static Bitmap makeTranslucent(Bitmap bmp) {
        // The result has the source's width and height whatever the source's own config.
        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // Clears the new bitmap to fully transparent so only the faded copy shows.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        // Alpha 50 of 255 draws the source at about 20% opacity.
        paint.setAlpha(50);
        canvas.drawBitmap(bmp, 0, 0, paint);

        return resultBitmap;
    }

    public static void logout(Activity activity) {
        // Preferences are cleared before the login screen starts, and finish then removes the
        // current activity from the back stack.
        PreferenceStore.getInstance().clear();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    public static int getVehicleIconResId(String type) {

        // type must not be null, since a switch on a null String throws NullPointerException;
        // unknown codes fall to car_0.
        switch (type) {
            case "0":
                return R.drawable.car_600;

            case "1":
                return R.drawable.car_2;

            case "2":
                return R.drawable.car_1;

            case "101":
                return R.drawable.car_100;

            case "300":
                return R.drawable.car_202;

            default:
                return R.drawable.car_0;
        }

    }

    public static BitmapDescriptor getVehicleIcon(String type) {

        switch (type) {

            case "0":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_600);

            case "1":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_2);

            case "2":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_1);

            // Codes 5, 201, 203 and 100 name car_0 explicitly, the same image the default gives.
            case "5":
            case "201":
            case "203":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_0);

            case "101":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_100);

            case "300":
                return BitmapDescriptorFactory.fromResource(R.drawable.car_202);

            case "100":

            default:
                return BitmapDescriptorFactory.fromResource(R.drawable.car_0);

        }
    }

    public static BitmapDescriptor getVehicleMarker(String status) {

        Bitmap btmp = null;

        // Status is first mapped to an index and then the index to a drawable; -1 stays for
        // unknown codes and reaches the default. For example "201" becomes 6, which has no case
        // and so also decodes car_0.
        int switchOn = -1;
        switch (status) {
            case "1":
                switchOn = 1;
                break;

            case "100":
                switchOn = 4;
                break;

            case "101":
                switchOn = 5;
                break;

            case "0":
                switchOn = 0;
                break;
            case "2":
                switchOn = 2;
                break;
            case "5":
                switchOn = 3;
                break;
            case "201":
                switchOn = 6;
                break;
        }

        switch (switchOn) {
            case 0:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_600);
                break;
            case 1:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_2);
                break;
            case 2:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_1);
                break;
            case 3:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_0);
                break;
            case 4:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_100);
                break;
            case 5:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_101);
                break;
            default:
                btmp = BitmapFactory.decodeResource(MyApplication.getContextChecked().getResources(), R.drawable.car_0);
                break;
        }

        // Each call decodes the resource again and returns a faded copy, so status "1" gives a
        // marker showing car_2 at reduced opacity.
        return BitmapDescriptorFactory.fromBitmap(makeTranslucent(btmp));

    }


    public static Drawable getVehicleDrawable(Context c, String status) {

        int switchOn = -1;
        // The index values differ from getVehicleMarker's: here "203" maps to 3 and "5" to 6, and
        // both end at car_0.
        switch (status) {
            case "1":
                switchOn = 1;
                break;
            case "100":
                switchOn = 4;
                break;
            case "101":
                switchOn = 5;
                break;
            case "0":
                switchOn = 0;
                break;
            case "2":
                switchOn = 2;
                break;
            case "5":
            case "201":
                switchOn = 6;
                break;
            case "203":
                switchOn = 3;
                break;
        }

        int icon;
        Resources resources = c.getResources();
        switch (switchOn) {
            case 0:
                icon = R.drawable.car_600;
                break;
            case 1:
                icon = R.drawable.car_2;
                break;
            case 2:
                icon = R.drawable.car_1;
                break;
            case 4:
                icon = R.drawable.car_100;
                break;
            case 5:
                icon = R.drawable.car_101;
                break;

            case 3:
            case 6:
            default:
                icon = R.drawable.car_0;
                break;
        }

        // Unlike getVehicleMarker, the image keeps full opacity and is resolved through the passed
        // context instead of the application one.
        return resources.getDrawable(icon);

    }


    /**
     * Returns seven localized labels in a fixed order, starting with all.
     */
    public static ArrayList<String> getFilterOptions(Activity activity) {
        ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.all));
        items.add(activity.getString(R.string.offline));
        items.add(activity.getString(R.string.running));
        items.add(activity.getString(R.string.stopped));
        items.add(activity.getString(R.string.idle));
        items.add(activity.getString(R.string.over_speed));
        items.add(activity.getString(R.string.over_street_speed));


        return items;
    }


    public static String getStatusText(Activity activity, String status) {

        // Starts at 0, so any status missing from the first switch gives the stopped label. For
        // example "100" becomes 4, the over street speed text, and "101" becomes 5, over speed.
        char switchOn = 0;
        switch (status) {
            case "1":
                switchOn = 1;
                break;
            case "100":
                switchOn = 4;
                break;
            case "101":
                switchOn = 5;
                break;
            case "0":
                switchOn = 0;
                break;
            case "2":
                switchOn = 2;
                break;
            case "5":
            case "201":
            case "203":
                switchOn = 3;
                break;
        }

        int icon;
        switch (switchOn) {
            case 0:
                icon = R.string.stopped;
                break;
            case 1:
                icon = R.string.running;
                break;
            case 2:
                icon = R.string.idle;
                break;
            case 3:
                icon = R.string.offline;
                break;
            case 5:
                icon = R.string.over_speed;
                break;
            case 4:
                icon = R.string.over_street_speed;
                break;
            default:
                icon = R.string.stopped;
                break;
        }

        return activity.getString(icon);

    }


    public static Locale getCurrentLocale() {
        try {
            // "ar" gives an Arabic locale, "en" gives English, and anything else gives the device
            // default; any exception during the lookup also yields the device default.
            if (PreferenceStore.getInstance().getString("LANGUAGE").equals("ar")) {
                return new Locale("ar");
            } else if (PreferenceStore.getInstance().getString("LANGUAGE").equals("en")) {
                return Locale.ENGLISH;
            }
            return Locale.getDefault();
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    public static String getLanguageCode() {
        // Every value other than "ar", including unknown ones, yields "en"; unlike
        // getCurrentLocale there is no catch, so a failing lookup propagates.
        if (PreferenceStore.getInstance().getString("LANGUAGE").equals("ar")) {
            return "ar";
        }
        return "en";
    }


    public static boolean isFallbackEnabled() {
        // Constant false whatever the settings.
        return false;
    }

    public static double metersToKilometers(double meters) {
        // For example 2500 meters gives 2.5 kilometers.
        return meters / 1000;
    }

    public static boolean isArabic() {
        // Compares exactly, so a stored value such as "AR" does not count.
        return PreferenceStore.getInstance().getString("LANGUAGE").equals("ar");
    }

    public static BitmapDescriptor getPlaceMarkerByType(int placeType) {
        // Switches on string resource ids used as place type keys; any other id gets the bank
        // icon.
        switch (placeType) {
            case R.string.bank:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_bank);
            case R.string.building:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_building);
            case R.string.landmark_home:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_home_landmark);
            case R.string.office:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_office);
            case R.string.school:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_school);
            case R.string.university:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_university);
            default:
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_bank);
        }
    }

    public static BitmapDescriptor getPlaceMarkerByName(String type) {
        // Case-sensitive substring checks are tried in this order and the first match wins: "Home
        // Office" gets the home icon, and a name matching none gets the bank icon.
        if (type.contains("Bank")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_bank);
        } else if (type.contains("Building")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_building);
        } else if (type.contains("Home")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_home_landmark);
        } else if (type.contains("Office")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_office);
        } else if (type.contains("School")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_school);
        } else if (type.contains("University")) {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_university);
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.ic_bank);
        }
    }


}
