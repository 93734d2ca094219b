/*
 * Drives a five-step wizard that builds a scheduled report. A pager shows one fragment per step,
 * and the dot indicators, toolbar title and Back/Next/Finish buttons follow the selected page. The
 * answers live in the public static formData, which bindViews replaces with a fresh ReportForm, so
 * it can be reached without a reference to this activity. Next and Finish first run validateStep,
 * which checks only the current page. On Finish, submitReport flattens formData into comma-joined
 * strings, sends them through ApiClient.createReport, and closes the screen when the reply text
 * contains "true". The app cache directory is wiped on pause, stop and destroy.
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

import com.zalnevan.ContactListFragment;
import com.zalnevan.FrequencyFragment;
import com.zalnevan.ListOfUsersFragment;
import com.zalnevan.ReportsIncludedFragment;
import com.zalnevan.VehiclesReportFragment;
import com.models.GroupListModel;
import com.models.ReportForm;
import com.models.VehicleGroup;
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

public class AddReportsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate; used as the context for dialogs and toasts and finished from the
     * callbacks.
     */
    private AppCompatActivity activity;
    private ButtonBold preButton, nextButton, finishButton;
    private ImageView indicator0, indicator1, indicator2, indicator3, indicator4;
    /**
     * Built in setupPager in page order 0..4, so position i lights indicators[i]; updateIndicators
     * needs it, so setupPager must run before any page change is handled.
     */
    private ImageView[] indicators;

    private CustomViewPager viewPager;
    /**
     * Mirrors the pager position: onClick moves it by one before calling goToPage, and
     * onPageSelected sets it again from the real position.
     */
    private int currentPage = 0;
    /**
     * Static, so each run of bindViews in any instance replaces the form every other instance
     * sees.
     */
    public static ReportForm formData;
    private TextViewRegular titleView;

    /**
     * Failures are printed and swallowed, and the boolean from deleteRecursive is ignored, so a
     * partly deleted cache goes unreported.
     */
    public static void clearCache(Context context) {
        try {

            File dir = context.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * remaining entries in place. The cache directory itself is removed too. For example, with
     * a.txt and sub/b.txt, it deletes b.txt, then sub, then a.txt (in list() order), then the
     * directory. A null path, or one that is neither a file nor a directory, returns false.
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
            // Runs only after every child is gone, because File.delete fails on a non-empty
            // directory.
            return path.delete();

        } else if(path!= null && path.isFile()) {
            return path.delete();
        } else {
            return false;
        }
    }

    /**
     * Positions outside 0..4 return early and leave the current title unchanged.
     */
    private void updateTitle(int position) {
        int title;
        switch (position) {
            case 0:
                title = R.string.reports_type;
                break;
            case 1:
                title = R.string.scheduled_frequency;
                break;
            case 2:
                title = R.string.list_of_vehicles;
                break;
            case 3:
                title = R.string.list_of_users;
                break;
            case 4:
                title = R.string.submit;
                break;
            default:
                return;
        }
        setTitle(getString(title));
    }

    private List<String> getSelectedReports() {
        List<String> set = new ArrayList<>();
        for (String reportName : formData.getReports()) {
            set.add(reportName);
        }
        return set;
    }
    /**
     * When isUsersEnabled is false this is an empty list, which joinList turns into "" in the
     * request.
     */
    private List<String> getSelectedUsers() {
        List<String> set = new ArrayList<>();
        if (formData.isUsersEnabled()) {
            for (String userId : formData.getUsers()) {
                set.add(userId);
            }
        }
        return set;
    }
    private String getStartDate() {
        return formData.getStartDate();
    }
    /**
     * Reads the stored frequency index as a list position, so "2" gives "monthly". A non-numeric
     * or null index (NumberFormatException), or one past the end such as "6"
     * (IndexOutOfBoundsException), is caught and yields "".
     */
    private String getFrequencyName() {
        List<String>frequencies = new ArrayList<>();
        frequencies.add("daily");
        frequencies.add("weekly");
        frequencies.add("monthly");
        frequencies.add("quarterly");
        frequencies.add("halfyear");
        frequencies.add("yearly");

        try {
            return frequencies.get(Integer.parseInt(formData.getFrequencyIndex())) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Joins each item's toString with commas and no spaces, so [3, 7] becomes "3,7". When
     * AppUtils2.isNotEmpty rejects the list, the result is "".
     */
    private String joinList(List<?> list) {
        String string = "";
        if (AppUtils2.isNotEmpty(list)) {
            string = TextUtils.join(",",list);
        }
        return string;
    }

    /**
     * Sends the numeric ids of the chosen report records, while getSelectedReports sends their
     * names.
     */
    private List<String> getSelectedReportIds() {
        List<String> list = new ArrayList<>();
        for (ReportType vehicleRecord : formData.getSelectedReportRecords()) {
            list.add(String.valueOf(vehicleRecord.getId()));
        }
        return list;
    }
    private String getFrequencyIndex() {
        return formData.getFrequencyIndex();
    }
    private List<String> getFrequencyComponents() {
        List<String> set = new ArrayList<>();
        for (String component : formData.getFrequencyComponents()) {
            set.add(component);
        }
        return set;
    }

    /**
     * Takes getGroupId from each entry of getSelectedUserGroups, which holds VehicleGroup objects.
     */
    private List<String> getSelectedUserIds() {
        List<String> list = new ArrayList<>();
        for (VehicleGroup vehicleGroup : formData.getSelectedUserGroups()) {
            list.add(String.valueOf(vehicleGroup.getGroupId()));
        }
        return list;
    }
    private List<String> getSelectedVehicleIds() {
        List<String> list = new ArrayList<>();
        for (GroupListModel.GroupItem vehicleGroup : formData.getSelectedVehicleGroups()) {
            list.add(String.valueOf(vehicleGroup.getGroupId()));
        }
        return list;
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
                // Catches every page move, including goToPage calls from the buttons, so
                // currentPage always ends on the page actually shown.
                currentPage = position;
                updateIndicators(currentPage);
                // On page 0 Back is INVISIBLE rather than GONE, so it keeps its space in the
                // layout. On page 4 (getCount() - 1) Next is removed and Finish takes its place;
                // the literal 4 must change if getCount changes.
                preButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                nextButton.setVisibility(position == 4 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 4 ? View.VISIBLE : View.GONE);
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The toolbar is looked up but only titleView and the buttons are used afterwards.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitleTextView);
        preButton = findViewById(R.id.preButton);
        nextButton = findViewById(R.id.nextButton);
        finishButton = findViewById(R.id.finishButton);
        indicator0 = findViewById(R.id.intro_indicator_0);
        indicator1 = findViewById(R.id.intro_indicator_1);
        indicator2 = findViewById(R.id.intro_indicator_2);
        indicator3 = findViewById(R.id.intro_indicator_3);
        indicator4 = findViewById(R.id.intro_indicator_4);
        viewPager = findViewById(R.id.container);
        // Needs titleView bound on the line above, since setTitle writes straight to it.
        updateTitle(0);
        formData = new ReportForm();
    }
    private void setTitle(String title) {
        titleView.setText(title);
    }
    private void setupPager() {
        ReportsPagerAdapter sectionsPagerAdapter = new ReportsPagerAdapter(getSupportFragmentManager());
        indicators = new ImageView[]{
                indicator0, indicator1, indicator2, indicator3, indicator4
        };
        viewPager.setAdapter(sectionsPagerAdapter);
        // Swiping is turned off on the custom pager, so each forward move goes through the Next
        // button and its validateStep check.
        viewPager.setPagingEnabled(false);
        // With 5 pages the limit is 4, so every other page stays attached and keeps its state. A
        // count of 0 or 1 gives 1.
        int limit = sectionsPagerAdapter.getCount() > 1 ? sectionsPagerAdapter.getCount() - 1 : 1;
        viewPager.setOffscreenPageLimit(limit);
        // setupListeners runs after this, so no onPageSelected reaches the listener for the first
        // page; the indicators are therefore set by hand here.
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);
    }

    public class ReportsPagerAdapter extends FragmentPagerAdapter {

        private ReportsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // default shares case 0, so any position outside 0..4 gets the reports fragment.
            switch (position) {
                case 0:
                default:
                    return ReportsIncludedFragment.getInstance();
                case 1:
                    return FrequencyFragment.getInstance();
                case 2:
                    return VehiclesReportFragment.getInstance();
                case 3:
                    return ListOfUsersFragment.getInstance();
                case 4:
                    return ContactListFragment.getInstance();
            }
        }

        @Override
        public int getCount() {
            // Must match the five indicators and the hard-coded 4 in onPageSelected.
            return 5;
        }
    }
    /**
     * Arguments are positional: frequency index, start date, vehicle group ids, user group ids,
     * report ids, report names, user ids, frequency name and frequency components. Each list is
     * sent as one comma-joined string. The loading dialog opened here is dismissed in both
     * callbacks.
     */
    private void submitReport() {
        LoadingDialog.show(activity);
        ApiClient.createReport("0",
                getFrequencyIndex(),
                getStartDate(),
                joinList(getSelectedVehicleIds()),
                joinList(getSelectedUserIds()),
                joinList(getSelectedReportIds()),
                joinList(getSelectedReports()),
                joinList(getSelectedUsers()),
                getFrequencyName(),
                joinList(getFrequencyComponents()),
                new StringResponseCallback() {
            @Override
            public void onError(int code, String result) {
                LoadingDialog.dismiss();
                ToastUtils.showError(activity, getString(R.string.something_went_worng));

            }

            @Override
            public void onSuccess(int code, String result) {
                LoadingDialog.dismiss();
                // Success means the reply text contains "true" anywhere, so {"success":true}
                // closes the screen. Any other text shows an error and leaves the form open for
                // another try.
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
     * Every check is tied to one value of currentPage, so only the rules of the page being left
     * apply. Page 1 checks components, then schedule, then hour, and only the first failure is
     * shown. Page 4 has no rules, so Finish always reaches submitReport.
     */
    private boolean validateStep() {
        if (!AppUtils2.isNotEmpty(formData.getSelectedReportRecords()) && currentPage == 0) {
            ToastUtils.showWarning(activity, getString(R.string.please_select_report_first));
            return false;
        }
        if (!AppUtils2.isNotEmpty(formData.getFrequencyComponents()) && currentPage == 1) {
            ToastUtils.showWarning(activity, getString(R.string.please_fill_all_frequency_components));
            return false;
        }
        if (!formData.isScheduleSet() && currentPage == 1) {
            ToastUtils.showWarning(activity, getString(R.string.please_fill_all_frequency_components));
            return false;
        }
        if (!formData.isHourSelected() && currentPage == 1) {
            ToastUtils.showWarning(activity, getString(R.string.select_hour));
            return false;
        }
        if (!AppUtils2.isNotEmpty(formData.getSelectedVehicleGroups()) && currentPage == 2) {
            ToastUtils.showWarning(activity, getString(R.string.please_select_atleast_one_vehicle));
            return false;
        }
        if (!AppUtils2.isNotEmpty(formData.getSelectedUserGroups()) && currentPage == 3) {
            ToastUtils.showWarning(activity, getString(R.string.please_select_atleast_one_username));
            return false;
        }
        return true;
    }


    /**
     * The animated move fires onPageSelected, which updates currentPage, the indicators, the
     * buttons and the title.
     */
    public void goToPage(int position) {
        this.viewPager.setCurrentItem(position, true);
    }


    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; onCancel is empty, so cancelling keeps the user on the same
        // page with the form intact.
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
                // Back is invisible on page 0 and invisible views take no clicks, so this never
                // goes below 0.
                currentPage = currentPage - 1;
                goToPage(currentPage);
                break;
            case R.id.nextButton:
                // A failed check has already shown its warning and leaves the page unchanged. Next
                // is gone on page 4, so this never goes past the last page.
                if (!validateStep()) return;
                currentPage = currentPage + 1;
                goToPage(currentPage);
                break;
            case R.id.finishButton:
                if (validateStep()) {
                    submitReport();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // BaseActivity.onDestroy already clears the cache, so the call below is a second pass.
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
        // super runs first so BaseActivity can set up PreferenceStore and the language before any
        // strings are read. bindViews must come before setupPager, which builds the indicator
        // array from the bound views. setupListeners comes last.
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
