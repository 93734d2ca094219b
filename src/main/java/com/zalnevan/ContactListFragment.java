/*
 * Shows a vertical list in a RecyclerView that is built whenever the fragment's view is created.
 * onCreate caches the host activity; onCreateView inflates the layout, and bindViews attaches a
 * LinearLayoutManager and then calls loadContacts, which hands a fixed list to
 * ReportContactsAdapter. getInstance lazily keeps one shared fragment in a public static field.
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

import app.adapters.ReportContactsAdapter;

import com.saferoad.business.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {

    /**
     * Public and static, so getInstance hands out this same object until something reassigns the
     * field.
     */
    public static ContactListFragment instance;
    private RecyclerView recyclerView;
    private FragmentActivity activity;


    /**
     * Builds a new two-item list ("0", "1") and a new adapter on each call, so every recreated
     * view starts from the same data.
     */
    private void loadContacts(){
        List<String> contacts = new ArrayList<>();
        contacts.add("0");
        contacts.add("1");

        ReportContactsAdapter adapter = new ReportContactsAdapter(contacts, activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Relies on activity having been set in onCreate, because the layout manager and the adapter
     * both take it as their context.
     */
    private void bindViews(View root){
        recyclerView = root.findViewById(R.id.contactRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        loadContacts();
    }

    /**
     * Only a null field triggers creation, so later calls return the existing fragment whatever
     * its lifecycle state.
     */
    public static ContactListFragment getInstance(){
        if (instance == null){
            instance = new ContactListFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that bindViews and loadContacts can use it during onCreateView, which
        // runs after onCreate.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_reports_contact, container, false);
        bindViews(root);
        return root;
    }
}
