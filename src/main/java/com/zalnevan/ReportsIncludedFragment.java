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

import app.adapters.ReportsAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the reports from ApiClient.getReports, or shows the empty-list text when there are none.
 */
public class ReportsIncludedFragment extends Fragment {


    /**
     * Cached by getInstance, so the same fragment object is reused until it is destroyed.
     */
    public static ReportsIncludedFragment instance;
    private TextViewRegular emptyListView;
    private RecyclerView reportsRecyclerView;
    private FragmentActivity activity;


    private void loadReports() {
        LoadingDialog.show(activity);
        // A new list is made on each load, so repeated loads never add duplicate rows.
        final List<ReportType> reportList = new ArrayList<>();
        ApiClient.getReports(new ResponseCallback() {
            @Override
            public void onError(int code, String error) {
                // On failure the dialog is hidden and the error shown. Neither the list nor the
                // empty text is shown.
                LoadingDialog.hide();
                ToastUtils.showToast(activity, activity.getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int code, Object response) {
                LoadingDialog.hide();
                // The response must be a ReportType[]. Any other type throws
                // ClassCastException, and a null array throws in Collections.addAll.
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
        ReportsAdapter reportsAdapter = new ReportsAdapter(getActivity(), reportList);
        reportsRecyclerView.setAdapter(reportsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Runs on every view creation, so each time the view is recreated the reports are fetched
        // again.
        loadReports();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    /**
     * Created on the first call; every later call returns that same fragment until it is destroyed.
     */
    public static ReportsIncludedFragment getInstance() {
        if (instance == null) {
            instance = new ReportsIncludedFragment();
        }
        return instance;
    }
}
