package com.zalnevan;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnonex.MainActivity;
import com.models.DashboardModel;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.views.LoadingDialog;

import app.data.ApiClient;
import app.data.ResponseCallback;


/**
 * Shows the dashboard as three child fragments, one per counter container. All three are rebuilt
 * from each DashboardModel that is fetched.
 */
public class DashboardFragment extends Fragment {

    public Context appContext;

    private CarsDashboardFragment carsDashboard = new CarsDashboardFragment();
    private MainActivity.ArchLifecycleApp lifecycle = new MainActivity.ArchLifecycleApp();

    private SwipeRefreshLayout swipeRefresh;
    public static DashboardFragment instance = null;

    private void setupNothing() {}

    /**
     * Every call creates a new fragment and stores it in the static instance, so instance points
     * to the most recently created one until it is destroyed. The arguments bundle is always empty.
     */
    public static DashboardFragment newInstance() {
        instance = new DashboardFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDashboard();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Find all views by id.
     *
     * @param view is the Fragment root view
     */

    
    private FrameLayout progressCounterLayout;
    private FrameLayout dashboardCounterLayout;
    private FrameLayout vehicleCounterLayout;
    private void bindViews(View view) {
        progressCounterLayout = view.findViewById(R.id.progressCounter);
        dashboardCounterLayout = view.findViewById(R.id.dashboardCounter);
        vehicleCounterLayout = view.findViewById(R.id.vehicleCounter);

        swipeRefresh = view.findViewById(R.id.pullToRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity();
        if (getArguments() != null) {
            Log.d("tag", "getArgs");
        }
        // The first load starts here, before onCreateView has bound swipeRefresh. That is why it
        // shows the LoadingDialog rather than the refresh spinner.
        loadDashboard();
    }


    /**
     * Creates and returns the view for this fragment, performing any work on
     * the views (inflated from the XML) such as attaching adapters and listeners
     *
     * @param inflater           Convenience object used to inflate XML into Android View classes
     * @param container          Parent of this fragment's UI. Note that this fragment's UI isn't
     *                           added until later in the layout process
     * @param savedInstanceState State has to do with building, destroying and recreating a fragment,
     *                           in this case maybe rotating the device
     * @return Inflated View of this fragment's UI
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.fragment_home,
                container,
                false
        );

        bindViews(rootView);

        setupNothing();
        setupRefresh();
        return rootView;
    }

    /**
     * Shows exactly one progress indicator: the refresh spinner once the view is bound, otherwise
     * the LoadingDialog. Both callbacks clear both indicators, so neither stays up whichever one
     * was shown.
     */
    private void loadDashboard() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }else {
            LoadingDialog.show(getActivity());
        }
        ApiClient.getDashboard(new ResponseCallback() {
            @Override
            public void onError(int status, String message) {
                LoadingDialog.hide();
                // A 401 logs the user out through AppUtils.logout. Any other error status only
                // stops the indicators.
                if(status == 401)
                {
                    AppUtils.logout(getActivity());
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(int status, Object result) {
                LoadingDialog.hide();

                // The callback only supplies an Object, so this cast expects the client to return
                // a DashboardModel for this call. A null result leaves the existing children
                // untouched but still stops the spinner.
                DashboardModel dashboard = ((DashboardModel) result);
                if (dashboard != null) {
                    updateProgressCounter(dashboard);
                    updateDashboardCounter(dashboard);
                    updateVehicleCounter(dashboard);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Does nothing while isAdded() is false; the update is dropped rather than deferred. Otherwise it
     * builds a new child from the model for the progressCounter container on every refresh.
     */
    public void updateProgressCounter(DashboardModel dashboard) {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.progressCounter,
                    ProgressDashboardFragment.newInstance(dashboard));

            transaction.commit();
        }
    }

    public void updateDashboardCounter(DashboardModel dashboard) {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.dashboardCounter,
                    CarsDashboardFragment.newInstance(dashboard));

            transaction.commit();
        }
    }

    public void updateVehicleCounter(DashboardModel dashboard) {
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.vehicleCounter,
                    LastVehicleFragment.newInstance(dashboard));

            transaction.commit();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
        Toast.makeText(appContext, "onDestroy is ON", Toast.LENGTH_SHORT).show();
    }

}
