/*
 * Fetches user groups from the API and lists them in a RecyclerView, or shows an empty-list
 * message when none come back. onCreate caches the host activity, and onCreateView then binds the
 * views and starts the fetch. The success callback fills `users` and attaches a UserSelectAdapter,
 * and getInstance hands out one shared fragment.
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

import com.models.VehicleGroup;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.utilities.ToastUtils;
import com.views.TextViewRegular;

import app.adapters.UserSelectAdapter;
import app.data.ApiClient;
import app.data.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListOfUsersFragment extends Fragment {
    private FragmentActivity context;

    private RecyclerView usersRecyclerView;
    private TextViewRegular emptyListTextView;

    /**
     * Replaced with a new list on each successful fetch.
     */
    private List<VehicleGroup> users;

    public static ListOfUsersFragment instance;

    private void loadUsers() {
        ApiClient.fetchUsers(new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // Uses the activity cached in onCreate for the toast.
                ToastUtils.showToast(context, getString(R.string.something_went_worng));
            }

            @Override
            public void onSuccess(int responseCode, Object serviceResponse) {
                // Assumes ApiClient.fetchUsers delivers a VehicleGroup array.
                VehicleGroup[] usersArr = (VehicleGroup[]) serviceResponse;
                users = new ArrayList<>();

                Collections.addAll(users, usersArr);
                // With no users, no adapter is set and only the empty-list message is shown.
                if (AppUtils2.isNotEmpty(users)) {
                    populateList();
                } else {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void populateList() {
        UserSelectAdapter adapter = new UserSelectAdapter(getActivity(), users);
        usersRecyclerView.setAdapter(adapter);
    }

    private void bindViews(final View view) {
        emptyListTextView = view.findViewById(R.id.emptyListTextView);

        usersRecyclerView = view.findViewById(R.id.listOfUsersRecyclerView);
        // `context` is set in onCreate, which runs before onCreateView calls this.
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Creates the fragment on first use and returns the same object on every later call.
     */
    public static ListOfUsersFragment getInstance() {
        if (instance == null) {
            instance = new ListOfUsersFragment();
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_of_users, container, false);
        bindViews(view);

        // The fetch runs each time the view is created, so returning to the fragment reloads the
        // list.
        loadUsers();

        return view;
    }
}
