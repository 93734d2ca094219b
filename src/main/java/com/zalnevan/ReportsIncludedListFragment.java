/*
 * Fetches the report list when its view is created and shows it in a vertical list, or shows an
 * empty-list message when no reports come back. onCreate stores the activity. onCreateView finds
 * the views, sets the layout manager and calls loadReports, whose callback either fills a
 * ReportsIncludedAdapter or reveals the message. getInstance and onDestroy keep one cached
 * instance in a static field.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.ReportType;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import app.adapters.ReportsIncludedAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportsIncludedListFragment extends Fragment {


    /**
     * Cached by getInstance; one fragment object is kept until it is destroyed.
     */
    public static ReportsIncludedListFragment instance;
    /**
     * Only ever made visible, after a successful request that returns no reports. Nothing here
     * hides it again.
     */
    private TextViewRegular emptyListView;
    private RecyclerView reportsRecyclerView;
    private FragmentActivity activity;


    private void loadReports() {
        // The loading dialog is shown before the request and hidden first thing in both callbacks,
        // so every completed request dismisses it.
        LoadingDialog.show(activity);
        // A fresh list is made per request and filled only in onSuccess, so repeated loads never
        // append to earlier results.
        final List<ReportType> reportList = new ArrayList<>();
        ApiClient.getReports(new ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                // Errors dismiss the dialog and show the error. The list and the empty-list text
                // stay as they were.
                LoadingDialog.hide();
                ToastUtils.showToast(activity, activity.getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, Object response) {
                LoadingDialog.hide();
                // Expects a ReportType[]. Another type throws ClassCastException, and null
                // fails in Collections.addAll.
                ReportType[] reports = (ReportType[]) response;
                Collections.addAll(reportList, reports);
                if (AppUtils2.isNotEmpty(reportList)) {
                    showReports(reportList);
                } else {
                    emptyListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showReports(List<ReportType> reportList) {
        ReportsIncludedAdapter reportsAdapter = new ReportsIncludedAdapter(getActivity(), reportList);
        reportsRecyclerView.setAdapter(reportsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the toast text and the layout manager. onCreate runs before
        // onCreateView, so it is set before loadReports runs.
        activity = getActivity();
    }

    private void initViews(View view) {
        emptyListView = view.findViewById(R.id.emptyListTextView);
        reportsRecyclerView = view.findViewById(R.id.reportsIncludedRecyclerView);
        reportsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_included, container, false);
        initViews(view);
        // Each new view starts a fresh request, for example when the fragment's view is recreated
        // after being replaced and then restored.
        loadReports();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared only when the destroyed fragment is the cached one, so destroying
        // another instance leaves the cache in place.
        if (instance == this) instance = null;
    }

    /**
     * Lazily created; later calls return the same instance until it is destroyed.
     */
    public static ReportsIncludedListFragment getInstance() {
        if (instance == null) {
            instance = new ReportsIncludedListFragment();
        }
        return instance;
    }
}
