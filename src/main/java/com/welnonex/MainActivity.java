package com.welnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.zalnevan.AboutUsFragment;
import com.zalnevan.AlarmNotificationFragment;
import com.zalnevan.DashboardFragment;
import com.zalnevan.FragmentDrawer;
import com.zalnevan.PagedGeoFenceListFragment;
import com.zalnevan.LandmarkListFragment;
import com.zalnevan.MapFragment;
import com.zalnevan.VehicleListFragment;

import app.data.PreferenceStore;
import app.data.map.VehicleListNavigator;

/**
 * The main screen: a toolbar, the navigation drawer and one content container. Each drawer entry
 * and each navigateTo call from the other screens opens its screen there, with its title in the
 * toolbar. Home is shown first.
 */
public class MainActivity extends BaseActivity implements FragmentDrawer.DrawerItemListener {

    /** Created by the dashboard; it holds nothing. */
    public static class ArchLifecycleApp {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setupDrawerToggle(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawerFragment.setOnDrawerItemListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this::showTitle);
        if (savedInstanceState == null)
            navigateTo(R.string.nav_home, getString(R.string.nav_home), "");
        else
            showTitle();
    }

    /** The menu opens the two report screens, which nothing else starts, and on the map its vehicle tree. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scheduled_report)
            startActivity(new Intent(this, AddReportsActivity.class));
        else if (item.getItemId() == R.id.action_single_report)
            startActivity(new Intent(this, AddReportsSingleActivity.class));
        else if (item.getItemId() == R.id.action_vehicles)
            ((MapFragment) getSupportFragmentManager().findFragmentById(R.id.container_body)).reloadVehicles();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /** The drawer hands the title string id of the tapped row. */
    @Override
    public void onItemSelected(View view, int titleId) {
        navigateTo(titleId, getString(titleId), "");
    }

    /**
     * Opens the screen the id names. key tells the vehicle list which vehicles to show:
     * "offline_cars", "online_casr", or all when empty.
     */
    public void navigateTo(int id, String title, String key) {
        switch (id) {
            case R.string.nav_home:
                showFragment(DashboardFragment.newInstance(), title);
                break;
            case R.string.nav_map:
                new VehicleListNavigator(this);
                break;
            case R.string.nav_list_of_vehicles:
                showFragment(VehicleListFragment.newInstance(key), title);
                break;
            case R.string.nav_geo_fence_list:
                showFragment(PagedGeoFenceListFragment.newInstance(), title);
                break;
            case R.string.nav_landmark_list:
                showFragment(LandmarkListFragment.newInstance(), title);
                break;
            case R.string.alarm_notification:
            case R.string.nav_alarm_notification:
                showFragment(AlarmNotificationFragment.newInstance(), title);
                break;
            case R.string.nav_help:
            case R.string.nav_about:
                showFragment(AboutUsFragment.newInstance(), title);
                break;
            case R.string.nav_logout:
                AppUtils.logout(this);
                break;
        }
    }

    /** Permission results are handed on to the screens, as the map asks for location through this activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The vehicles action shows on the map only. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_vehicles).setVisible(getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MapFragment);
        return super.onPrepareOptionsMenu(menu);
    }

    /** Shows the fragment in the content container; the screen it covers is kept on the back stack. */
    public void showFragment(Fragment fragment, String title) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = manager.findFragmentById(R.id.container_body);
        FragmentTransaction transaction = manager.beginTransaction().add(R.id.container_body, fragment);
        // The screen below is hidden, not destroyed, so the map keeps what it shows for the return
        if (current != null)
            transaction.hide(current).addToBackStack(title);
        transaction.commit();
        setTitle(title);
    }

    /** The title of the screen on top of the back stack; home below it. */
    private void showTitle() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        setTitle(count == 0 ? getString(R.string.nav_home) : manager.getBackStackEntryAt(count - 1).getName());
    }

    /**
     * Switches the stored language between Arabic and English and starts the screen again in it: a
     * new start, as recreate() would restore the drawer before BaseActivity applies the language.
     */
    public void changeLanguage() {
        PreferenceStore.getInstance().putString(AppUtils.isArabic() ? "en" : "ar", "LANGUAGE");
        finish();
        startActivity(getIntent());
    }
}
