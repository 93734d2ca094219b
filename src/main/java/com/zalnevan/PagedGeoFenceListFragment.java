/*
 * Shows geofences in a scrolling list that loads one page at a time. The first page is requested
 * when the view is created: if it has items, the adapter is built around them; if not, an
 * empty-list message is shown instead. When the adapter asks for more, a placeholder row is added,
 * and after two seconds it is removed and the next page is requested and appended. pageNumber and
 * allLoaded hold the paging state across these calls, and the first page is kept for reuse when
 * the view is recreated.
 */
package com.zalnevan;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.models.Geofence;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.views.TextViewRegular;
import com.views.LoadingDialog;

import app.adapters.GeoFenceAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PagedGeoFenceListFragment extends Fragment {
    private TextViewRegular emptyTextView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GeoFenceAdapter adapter;

    private FragmentActivity activity;
    /**
     * Holds only the first page's response, which loadData reuses; later pages go only into
     * listItems.
     */
    private Geofence items[];
    /**
     * The same list object the adapter displays, so pages are appended in place and then announced
     * to the adapter.
     */
    private ArrayList<Geofence> listItems;

    private Handler handler;

    /**
     * Index of the next page to request: 0 for the first request, set to 1 once the first page is
     * shown, and raised by one on each successful later page. After the first page and two more
     * loads, it is 3.
     */
    private int pageNumber = 0;
    /**
     * Once a page comes back empty this is true, and loadNextPage returns without a request.
     */
    private boolean allLoaded = false;

    /**
     * Copies into a new, growable list, so appending pages never touches the items array.
     */
    private ArrayList<Geofence> toList(Geofence geofences[]) {
        ArrayList<Geofence> list = new ArrayList<>();
        Collections.addAll(list, geofences);
        return list;
    }

    /**
     * Each call builds a new adapter around a fresh copy of items, so any pages appended earlier
     * are dropped.
     */
    private void setupAdapter(Geofence items[]) {
        listItems = toList(items);
        adapter = new GeoFenceAdapter(activity, listItems, recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreListener(new GeoFenceAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading row at the end of the list
                listItems.add(null);
                adapter.notifyItemInserted(listItems.size() - 1);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the remove, size equals the placeholder's old index. With 10 rows
                        // plus the placeholder (size 11), index 10 is removed and position 10 is
                        // reported.
                        listItems.remove(listItems.size() - 1);
                        adapter.notifyItemRemoved(listItems.size());

                        loadNextPage();
                    }
                }, 2000);
            }
        });

        recyclerView.scrollToPosition(0);
    }

    private void bindViews(View view){
        emptyTextView = view.findViewById(R.id.emptyListTextView);

        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        handler = new Handler();
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyTextView.setVisibility( isVisible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility( isVisible ? View.GONE : View.VISIBLE);
    }

    public static PagedGeoFenceListFragment newInstance() {
        return new PagedGeoFenceListFragment();
    }

    private void loadNextPage() {
        if(allLoaded)
            return;

        ApiClient.getGeofences(String.valueOf(pageNumber), new ResponseCallback() {
            @Override
            public void onError(int code, String strMessage) {
                // pageNumber is not advanced on error, so a later load asks for the same page
                // again.
                ToastUtils.showToast(activity, activity.getString(R.string.refresh_again));
            }

            @Override
            public void onSuccess(int code, Object response) {
                pageNumber++;
                Log.e("Page >>> ", " = " + pageNumber);
                Geofence items[] = (Geofence[]) response;
                // Inserting at index size is the same as appending to the end.
                listItems.addAll(listItems.size(), toList(items));
                adapter.resetLoading();
                adapter.notifyDataSetChanged();

                // The empty page still advanced pageNumber above; this only stops further
                // requests.
                if( items.length == 0)
                    allLoaded = true;
            }
        });
    }

    private void loadFirstPage() {
        ApiClient.getGeofences(String.valueOf(pageNumber), new ResponseCallback() {
            @Override
            public void onError(int code, String strMessage) {
                // On error only the dialog is closed; neither the list nor the empty message is
                // changed.
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, Object response) {
                items = (Geofence[]) response;
                // An empty first page leaves the adapter unbuilt, so load-more never fires and
                // only the empty message is shown.
                boolean hasItems = AppUtils2.isNotEmpty(Arrays.asList(items));
                if(hasItems) {
                    setupAdapter(items);
                    pageNumber = 1;// next page to request
                }
                setEmptyVisible(!hasItems);

                LoadingDialog.dismiss();
            }
        });
    }

    public void loadData() {
        LoadingDialog.show(activity);
        // Items from an earlier response are reused when the view is recreated, without a new
        // request; the later pages are asked for again as the list scrolls.
        if(items != null && items.length > 0){
            setupAdapter(items);
            pageNumber = 1;
            allLoaded = false;
            LoadingDialog.dismiss();
        }else
            loadFirstPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the context for the dialog, toasts, layout manager and adapter, since those are
        // created after onCreate.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geo_fence_list, container, false);
        bindViews(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a pending load-more would fill the old list; the new view reloads from the first page
        handler.removeCallbacksAndMessages(null);
    }
}
