/*
 * Lists the vehicles of a map search by label and passes the tapped one, with its position, to an
 * OnVehicleClickListener; the adapter keeps the caller's list itself rather than a copy.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.AllVehiclesInHashModel;
import com.saferoad.business.R;

import java.util.List;

/**
 * The vehicles a map search matched, one label per row; a tap hands the row's vehicle to the
 * listener.
 */
public class VehicleSearchAdapter extends RecyclerView.Adapter<VehicleSearchAdapter.SearchViewHolder> {

    public interface OnVehicleClickListener {
        /**
         * position is the row's index in the adapter at tap time, which is also the vehicle's
         * index in the list.
         */
        void onVehicleClick(int position, AllVehiclesInHashModel.AllVehicleModel vehicle);
    }

    private final List<AllVehiclesInHashModel.AllVehicleModel> vehicles;
    private final OnVehicleClickListener listener;

    public VehicleSearchAdapter(Activity activity, List<AllVehiclesInHashModel.AllVehicleModel> vehicles, OnVehicleClickListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_vehicle, parent, false));
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, int position) {
        holder.labelText.setText(vehicles.get(position).getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured at bind, so inserts or removals since
                // binding don't hand the listener a stale row.
                int at = holder.getAdapterPosition();
                listener.onVehicleClick(at, vehicles.get(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        final TextView labelText;

        SearchViewHolder(View itemView) {
            super(itemView);
            // The label view is found once per holder; binding only sets its text.
            labelText = itemView.findViewById(R.id.vehicleLabelTextView);
        }
    }
}
