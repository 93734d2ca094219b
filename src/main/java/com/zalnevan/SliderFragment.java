/*
 * Builds a fixed list of five option cards and hands it to a RecyclerView adapter, with this
 * fragment as both the card callback and the add callback. Card callbacks and the public setters
 * resolve a card to its type number and forward it to the parent fragment. That parent must
 * implement SliderListener. The setters also rewrite the matching card's showing flag and refresh
 * the list.
 */
package com.zalnevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SlideUpAdapter;

import com.models.SlideItem;
import com.saferoad.business.R;
import com.views.AddListener;
import com.views.SlideItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's options panel: one card per option (route planner, clustering, traffic, landmarks,
 * geofences). Switching a card, or its add button, is handed to the parent fragment's
 * onSliderAction with the card's type.
 */
public class SliderFragment extends Fragment implements SlideItemListener, AddListener {

    public interface SliderListener {
        void onSliderAction(boolean enabled, boolean clear, int type);
    }

    /**
     * The list is kept across view recreation, which is why onCreateView clears it before adding
     * the cards again.
     */
    private final List<SlideItem> items = new ArrayList<>();
    private SlideUpAdapter adapter;

    public static SliderFragment newInstance() {
        return new SliderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider, container, false);
        items.clear();
        // The type numbers 0 to 4 equal the list positions, and the setters below look cards up by
        // these numbers. Only types 3 and 4 get an add button.
        addItem(0, R.drawable.locate_marker_start, R.string.route_planner, R.string.route_planner_description, false);
        addItem(1, R.drawable.ic_cluster_circle, R.string.cluster, R.string.cluster_description, false);
        addItem(2, R.drawable.online, R.string.traffic, R.string.traffic_description, false);
        addItem(3, R.drawable.sidebar_landmark, R.string.landmark, R.string.landmark_description, true);
        addItem(4, R.drawable.ic_placeholder, R.string.geo_fence, R.string.geo_fence_description, true);
        RecyclerView list = view.findViewById(R.id.sliderRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SlideUpAdapter(getActivity(), items, this, this);
        list.setAdapter(adapter);
        return view;
    }

    private void addItem(int type, int icon, int title, int description, boolean hasAdd) {
        items.add(new SlideItem(type, ContextCompat.getDrawable(requireContext(), icon), getString(title), getString(description),
                ContextCompat.getColor(requireContext(), R.color.white), ContextCompat.getDrawable(requireContext(), R.drawable.online), true, hasAdd));
    }

    @Override
    public void onShowChanged(boolean showing, int position) {
        // The position indexes items, so it must come from the adapter built on this same list.
        listener().onSliderAction(showing, false, items.get(position).getType());
    }

    /** The add button asks for a new one (clear set) without loading the option's set again. */
    @Override
    public void onAddClicked(int position) {
        listener().onSliderAction(false, true, items.get(position).getType());
    }

    @Override
    public void onSelected(int position) {
    }

    public void setClusterSliderEnabled(boolean enabled) {
        setOptionShowing(1, enabled);
    }

    public void setLandmarkSliderEnabled(boolean enabled) {
        setOptionShowing(3, enabled);
    }

    public void setGeofenceSliderEnabled(boolean enabled) {
        setOptionShowing(4, enabled);
    }

    /** Shows the option's card in the given state and applies it again on the map. */
    private void setOptionShowing(int type, boolean showing) {
        for (SlideItem item : items) {
            // Before onCreateView the list is empty and the adapter is null, so only the parent is
            // told.
            if (item.getType() == type) item.setShowing(showing);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        listener().onSliderAction(showing, false, type);
    }

    private SliderListener listener() {
        // The parent is read on each call. It must be a fragment that implements SliderListener,
        // otherwise the cast throws, and with no parent at all the call throws.
        return (SliderListener) getParentFragment();
    }
}
