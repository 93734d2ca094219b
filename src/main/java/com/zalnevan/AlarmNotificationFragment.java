package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlarmNotificationAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;

import com.models.Notification;
import com.saferoad.business.R;
import com.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The alarm notifications, a page at a time: the next page is asked for as the list scrolls to its
 * end, until a page comes back empty.
 */
public class AlarmNotificationFragment extends Fragment implements AlarmNotificationAdapter.OnLoadMoreListener {

    private final List<Notification> alarms = new ArrayList<>();
    private AlarmNotificationAdapter adapter;
    private RecyclerView alarmsRecyclerView;
    private int pageNumber = 0;

    public static AlarmNotificationFragment newInstance() {
        return new AlarmNotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_notification, container, false);
        alarmsRecyclerView = view.findViewById(R.id.alarmsRecyclerView);
        alarmsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AlarmNotificationAdapter(alarms, alarmsRecyclerView);
        adapter.setLoadMoreListener(this);
        alarmsRecyclerView.setAdapter(adapter);
        loadPage();
        return view;
    }

    @Override
    public void onLoadMore() {
        // Called from a scroll callback, where the list may not change yet: the progress row waits a turn.
        alarmsRecyclerView.post(() -> {
            alarms.add(null);
            adapter.notifyItemInserted(alarms.size() - 1);
        });
        loadPage();
    }

    private void loadPage() {
        ApiClient.getAlarmNotifications(String.valueOf(pageNumber), new ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                alarms.remove(null);
                adapter.notifyDataSetChanged();
                adapter.resetLoading();
                if (isAdded()) ToastUtils.showToast(getActivity(), getString(R.string.refresh_again));
            }

            @Override
            public void onSuccess(int code, Object response) {
                Notification[] page = (Notification[]) response;
                alarms.remove(null);
                alarms.addAll(Arrays.asList(page));
                adapter.notifyDataSetChanged();
                // An empty page is the end: loading stays set, so no further page is asked for.
                if (page.length > 0) {
                    pageNumber++;
                    adapter.resetLoading();
                }
            }
        });
    }
}
