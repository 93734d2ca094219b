/*
 * Base for the app's activities. onCreate sets up PreferenceStore, applies the saved language to
 * the base context's resources and hands this activity to MyApplication. onResume hands it over
 * again, and onDestroy deletes the app cache directory.
 */
package com.welnonex;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.application.MyApplication;
import com.google.gson.Gson;

import app.data.PreferenceStore;

import java.io.File;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Captured once, when the class is loaded, from MyApplication.getContextChecked.
     */
    public static Context appContext = MyApplication.getContextChecked();
    AppCompatActivity activity;

    public static void clearCache(Context context) {
        try {

            File dir = context.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Depth first; the first failing child stops the walk and returns false.
     */
    public static boolean deleteRecursive(File path) {

        if (path != null && path.isDirectory()) {
            String[] children = path.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(path, children[i]));
                if (!success) {
                    return false;
                }
            }
            return path.delete();

        } else if(path!= null && path.isFile()) {
            return path.delete();
        } else {
            return false;
        }
    }

    public Gson createGson() {
        return new Gson();
    }
    public void applyLanguage() {
        Locale locale;
        Configuration config;
        // Only a stored value of exactly "ar" selects Arabic; every other value falls through to
        // English.
        if (PreferenceStore.getInstance().getString("LANGUAGE").equals("ar")) {
            PreferenceStore.getInstance().putString("ar", "LANGUAGE");
            locale = new Locale("ar");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            // Locale.setDefault changes formatting for the whole process, and updateConfiguration
            // changes the resources of this base context only.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else { //English
            PreferenceStore.getInstance().putString("en", "LANGUAGE");
            locale = new Locale("en");
            Locale.setDefault(locale);
            config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before applyLanguage, which reads PreferenceStore.getInstance.
        PreferenceStore.init(this);
        applyLanguage();
        MyApplication.setContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            clearCache(this);
        } catch (Exception e) { e.printStackTrace(); }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Keeps MyApplication holding the most recently resumed activity.
        MyApplication.setContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
