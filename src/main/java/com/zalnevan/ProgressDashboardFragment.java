/*
 * Shows the share of vehicles online from a DashboardModel as a circular progress bar and as a
 * number. newInstance puts the model into the arguments and records the fragment in a static
 * field. onCreate reads the model back, and onCreateView binds the views, makes a tap on the whole
 * layout call MainActivity.navigateTo, and animates the bar to the percentage. Any exception while
 * reading the model or setting the views drops the bar to zero and shows a short error toast.
 * onDestroy clears the static field only if it still points at this fragment.
 */
package com.zalnevan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welnonex.MainActivity;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.models.DashboardModel;
import com.saferoad.business.R;
import com.views.TextViewRegular;

public class ProgressDashboardFragment extends Fragment {

    private CircularProgressBar progressBar;
    private TextViewRegular percentageText;
    private RelativeLayout mainLayout;

    private DashboardModel dashboardModel;
    private Activity activity;


    /**
     * Milliseconds for each progress animation, used both for the real value and for the fallback
     * to zero.
     */
    private long animationDuration = 1000;


    /**
     * Holds the most recent fragment created by newInstance until it is destroyed.
     */
    private static ProgressDashboardFragment instance = null;


    /**
     * Expects a fraction from 0 to 1 and truncates toward zero; e.g. 0.456 gives 45 and 1.0 gives
     * 100.
     */
    private int toPercent(double percent) {
        return (int) (percent * 100);
    }

    private void setupClickListener() {
        // The click handler casts the host to MainActivity, so any other host activity throws
        // ClassCastException on tap.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).navigateTo(R.string.nav_list_of_vehicles, getString(R.string.nav_list_of_vehicles), "online_casr");
            }
        });
    }


    private void bindViews(View root) {
        mainLayout = root.findViewById(R.id.dashboardMainLayout);
        percentageText = root.findViewById(R.id.percentageTextView);
        progressBar = root.findViewById(R.id.circularProgressbar);
    }

    public static ProgressDashboardFragment newInstance(DashboardModel dashboardModel) {
        // Each call replaces the stored fragment, so the field tracks only the latest one.
        instance = new ProgressDashboardFragment();
        Bundle args = new Bundle();
        args.putParcelable("progress_dashboard_model_args", dashboardModel);
        instance.setArguments(args);
        return instance;
    }

    private void updateProgress() {
        try {
            // Runs on every onCreateView, so it repeats when the view is recreated; a null
            // dashboardModel throws here and goes to the catch.
            progressBar.setProgressWithAnimation(toPercent(dashboardModel.getTotalVehiclesOnlinePercentage()), animationDuration);
            // Shows the bare integer, e.g. "45"; the empty-string concatenation turns the int into
            // a String.
            percentageText.setText("" + toPercent(dashboardModel.getTotalVehiclesOnlinePercentage()));
        } catch (Exception ex) {
            // The bar animates to 0, but the text keeps whatever it showed before.
            progressBar.setProgressWithAnimation(0, animationDuration);
            Toast.makeText(getContext(), getString(R.string.something_went_worng), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle args = getArguments();
        if (args != null){
            Log.d("tag", "getArgs");
            // Stays null if the key is absent, and updateProgress then takes its catch path.
            dashboardModel = args.getParcelable("progress_dashboard_model_args");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_progress, container, false);

        bindViews(root);
        setupClickListener();
        updateProgress();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer fragment from newInstance registered when an older one
        // is destroyed later.
        if (instance == this) instance = null;
    }

}
