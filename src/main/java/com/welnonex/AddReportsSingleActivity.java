/*
 * Drives a three-step wizard that builds a one-off report: chosen report types, a date range, and
 * the selected vehicles. It reuses the activity_add_reports layout and the same pager, indicators
 * and button flow as the scheduled wizard, with answers kept in the static formData. The adapter
 * keeps its own references to the duration and vehicle fragments, so onPageSelected can ask them
 * to reload through refreshFragment each time their page appears. Finish runs validateStep for the
 * last page and then finishSubmit, which closes the screen when the server reply contains "true".
 * The cache directory is wiped on pause, stop and destroy.
 */
package com.welnonex;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnevan.ReportDurationFragment;
import com.zalnevan.ReportsIncludedListFragment;
import com.zalnevan.VehicleTreeFragment;
import com.models.Item;
import com.models.ReportForm;
import com.models.ReportType;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.CustomViewPager;
import com.utilities.ToastUtils;
import com.views.ButtonBold;
import com.views.ConfirmCallback;
import com.views.ConfirmDialog;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import app.data.ApiClient;
import app.data.StringResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddReportsSingleActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatActivity activity;
    private ButtonBold preButton, nextButton, finishButton;
    private ImageView indicator0, indicator1, indicator2;
    private ImageView[] indicators;

    private CustomViewPager viewPager;
    private int currentPage = 0;
    /**
     * Static and replaced in bindViews; formData.getSelectedVehicles, getDateFrom and getDateTo
     * must be filled before finishSubmit can send anything useful.
     */
    public static ReportForm formData;
    private TextViewRegular titleView;
    /**
     * Created and held by the adapter's getItem; it stays null until the pager first asks for page
     * 1.
     */
    private ReportDurationFragment durationFragment;
    private VehicleTreeFragment vehicleFragment;

    /**
     * Failures are printed and swallowed, and the boolean from deleteRecursive is ignored.
     */
    public static void clearCache(Context context) {
        try {

            File dir = context.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Deletes children depth first, stops at the first failure, then removes the directory itself.
     * It returns false for null and for paths that are neither a file nor a directory.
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
            // Only succeeds once the directory is empty.
            return path.delete();

        } else if(path!= null && path.isFile()) {
            return path.delete();
        } else {
            return false;
        }
    }

    /**
     * Page 1 is the date range here; positions past 2 keep the current title.
     */
    private void updateTitle(int position) {
        int title;
        switch (position) {
            case 0:
                title = R.string.reports_type;
                break;
            case 1:
                title = R.string.report_duration;
                break;
            case 2:
                title = R.string.list_of_vehicles;
                break;
            default:
                return;
        }
        setTitle(getString(title));
    }

    /**
     * Page 0 has nothing to reload. If a fragment field is still null, the NullPointerException is
     * caught and the refresh is skipped.
     */
    private void refreshFragment(int position) {
        try {
            switch (position) {
                case 0:
                default:
                    break;
                case 1:
                    durationFragment.refreshData();
                    break;
                case 2:
                    vehicleFragment.refreshVehicles();
                    break;
            }
        } catch (Exception e) {e.getMessage();}
    }
    private void setupListeners() {
        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with every move, then reloads the page that has just
                // appeared.
                currentPage = position;
                updateIndicators(currentPage);
                preButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                // The last page is 2 here (getCount() - 1), so Finish replaces Next there.
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                updateTitle(position);
                refreshFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitleTextView);
        preButton = findViewById(R.id.preButton);
        nextButton = findViewById(R.id.nextButton);
        finishButton = findViewById(R.id.finishButton);
        indicator0 = findViewById(R.id.intro_indicator_0);
        indicator1 = findViewById(R.id.intro_indicator_1);
        indicator2 = findViewById(R.id.intro_indicator_2);
        ImageView indicator3 = findViewById(R.id.intro_indicator_3);
        ImageView indicator4 = findViewById(R.id.intro_indicator_4);
        viewPager = findViewById(R.id.container);
        // titleView is bound above, so the first title can be set now.
        updateTitle(0);
        formData = new ReportForm();
    }
    private void setTitle(String title) {
        titleView.setText(title);
    }
    private void setupPager() {
        SinglePagerAdapter sectionsPagerAdapter = new SinglePagerAdapter(getSupportFragmentManager());
        indicators = new ImageView[]{
                indicator0, indicator1, indicator2
        };
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setPagingEnabled(false);
        // 3 pages give a limit of 2, so all pages stay attached and getItem is not asked again for
        // a page that was destroyed.
        int limit = sectionsPagerAdapter.getCount() > 1 ? sectionsPagerAdapter.getCount() - 1 : 1;
        viewPager.setOffscreenPageLimit(limit);
        // The listener is added later in setupListeners, so the first page's indicator is set
        // directly.
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);
    }

    public class SinglePagerAdapter extends FragmentPagerAdapter {

        private SinglePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Cases 1 and 2 create their fragment once and store it in the activity fields, so
            // refreshFragment reaches the same instance the pager shows. Any position not 1 or 2
            // gets the reports list.
            try {
                switch (position) {
                    case 0:
                    default:
                        return ReportsIncludedListFragment.getInstance();
                    case 1:
                        if (durationFragment != null) {
                            return durationFragment;
                        } else {
                            durationFragment = new ReportDurationFragment();
                            return durationFragment;
                        }
                    case 2:
                        if (vehicleFragment != null) {
                            return vehicleFragment;
                        } else {
                            vehicleFragment = new VehicleTreeFragment();
                            return vehicleFragment;
                        }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must match the three indicators and the hard-coded 2 in onPageSelected.
            return 3;
        }
    }

    /**
     * Sends the chosen reports, the duration and the vehicles as one single report, the way
     * AddReportsActivity.submitReport sends the scheduled one, and closes on a "true" answer.
     */
    private void finishSubmit() {
        // The prefix is cut by position, so "V_15" sends "15".
        List<String> vehicleIds = new ArrayList<>();
        // A vehicle row's title is "V_" and its id.
        for (Item vehicle : formData.getSelectedVehicles()) vehicleIds.add(vehicle.getTitle().substring(2));
        List<String> reportIds = new ArrayList<>();
        // Report record ids go in one field and formData.getReports names in another, each joined
        // with commas and no spaces.
        for (ReportType report : formData.getSelectedReportRecords()) reportIds.add(String.valueOf(report.getId()));
        LoadingDialog.show(activity);
        ApiClient.createSingleReport(formData.getDateFrom(), formData.getDateTo(), TextUtils.join(",", vehicleIds),
                TextUtils.join(",", reportIds), TextUtils.join(",", formData.getReports()), new StringResponseCallback() {
            @Override
            public void onError(int code, String result) {
                LoadingDialog.dismiss();
                ToastUtils.showError(activity, getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, String result) {
                LoadingDialog.dismiss();
                // Any reply containing "true" counts as success and closes the screen; anything
                // else shows an error and keeps the form.
                if (result.contains("true")) {
                    ToastUtils.showSuccess(activity, getString(R.string.added_successfully));
                    activity.finish();
                } else {
                    ToastUtils.showError(activity, getString(R.string.something_went_worng));
                }
            }
        });
    }
    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == position ? R.drawable.selected_dot : R.drawable.un_selected_dot);
        }
    }
    /**
     * Only the current page's rules apply. Page 1 checks the start date before the end date;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private boolean validateStep() {
        if (!AppUtils2.isNotEmpty(formData.getSelectedReportRecords()) && currentPage == 0) {
            ToastUtils.showWarning(activity, getString(R.string.please_select_report_first));
            return false;
        }
        if (TextUtils.isEmpty(formData.getDateFrom()) && currentPage == 1) {
            ToastUtils.showWarning(activity, getString(R.string.select_date_from));
            return false;
        }
        if (TextUtils.isEmpty(formData.getDateTo()) && currentPage == 1) {
            ToastUtils.showWarning(activity, getString(R.string.select_date_to));
            return false;
        }

        if (!AppUtils2.isNotEmpty(formData.getSelectedVehicles()) && currentPage == 2) {
            ToastUtils.showWarning(activity, getString(R.string.please_select_atleast_one_vehicle));
            return false;
        }
        return true;
    }


    public void goToPage(int position) {
        this.viewPager.setCurrentItem(position, true);
    }


    @Override
    public void onBackPressed() {
        // Cancel leaves the screen as it is.
        ConfirmDialog.show(activity, activity, getString(R.string.are_you_sure_do_want_to_exit), getString(R.string.nav_scheduled_reports), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                activity.finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preButton:
                // Back is invisible on page 0, so the page cannot go below 0.
                currentPage = currentPage - 1;
                goToPage(currentPage);
                break;
            case R.id.nextButton:
                // A failed check keeps the current page, and its warning is already on screen.
                if (!validateStep()) return;
                currentPage = currentPage + 1;
                goToPage(currentPage);
                break;
            case R.id.finishButton:
                if (validateStep()) {
                    finishSubmit();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // BaseActivity.onDestroy has already cleared the cache, so this is a second pass.
        super.onDestroy();
        try {
            clearCache(this);
        } catch (Exception e) { e.printStackTrace(); }
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            clearCache(this);
        } catch (Exception e) { e.printStackTrace(); }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: BaseActivity setup first, then the views, then the pager that uses
        // them, then the listeners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reports);
        activity = this;
        bindViews();
        setupPager();
        setupListeners();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils2.setupScreen(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            clearCache(this);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
