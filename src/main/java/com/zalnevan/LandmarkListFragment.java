/*
 * Shows the server's landmark list in a vertical RecyclerView with pull-to-refresh, and switches
 * to an empty-state text when there are none. Each onResume and each swipe runs loadLandmarks,
 * which fetches with id "-1", caches the result in SessionStore and installs a new adapter. The
 * loading dialog opened in onCreateView is closed by the fetch callbacks.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.models.Poi;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.ConfirmCallback;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import app.adapters.LandmarkListAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;
import app.data.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LandmarkListFragment extends Fragment {

    private FragmentActivity activity;
    private SwipeRefreshLayout swipeRefresh;
    private TextViewRegular emptyText;
    private RecyclerView recyclerView;


    public static LandmarkListFragment newInstance() {
        return new LandmarkListFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen shows a fresh list. The views
        // must already be bound, because swipeRefresh is used at once.
        loadLandmarks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.fragment_landmark_list,
                container,
                false

        );

        bindViews(rootView);

        // Hidden by the first loadLandmarks callback, whether it succeeds or fails.
        LoadingDialog.show(activity);

        return rootView;
    }
    private void loadLandmarks() {
        swipeRefresh.setRefreshing(true);
        // On error, the current list and visibility stay as they were.
        ApiClient.fetchLandmarks("-1",new ResponseCallback(){
            @Override
            public void onError(int s, String msg) {
                LoadingDialog.hide();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(int s, Object o) {
                // The result is cached before the list is shown, as AddLandmarkFragment also does
                // after a save.
                SessionStore.getInstance().setLandmarks(o);
                LoadingDialog.hide();
                swipeRefresh.setRefreshing(false);

                // The result is cast to Poi[] and copied into a mutable list for the adapter.
                // AppUtils2.hasItems then decides between showing the list and showing the empty
                // text.
                Poi[] pois = (Poi[])o;
                List<Poi> poiList = new ArrayList<Poi>();
                Collections.addAll(poiList, pois);
                if (AppUtils2.hasItems(poiList)) {
                    showLandmarks(poiList);
                    setEmptyVisible(false);
                }else
                {
                    setEmptyVisible(true);
                }
            }
        });
    }

    private void showLandmarks(List<Poi> poiList) {
        // onConfirm (the list has been emptied) switches to the empty text.
        LandmarkListAdapter adapter = new LandmarkListAdapter(activity, poiList, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                setEmptyVisible(true);
            }

            @Override
            public void onCancel() {
            }
        });

        // Each load replaces the previous adapter with a new one built from the fetched list.
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        emptyText = view.findViewById(R.id.emptyListTextView);
        recyclerView = view.findViewById(R.id.landmarkRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLandmarks();
            }
        });
    }

    /**
     * Exactly one of the empty text and the list is visible at any time.
     */
    private void setEmptyVisible(boolean isVisible) {
        emptyText.setVisibility(
                isVisible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(
                isVisible ? View.GONE : View.VISIBLE);
    }

}
