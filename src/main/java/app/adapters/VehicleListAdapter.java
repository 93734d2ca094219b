/*
 * Shows each Item as a check box labelled with its subtitle and reports taps to the listener with
 * the item and its current position.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.models.Item;
import com.saferoad.business.R;

import java.util.List;

/** The flat, searchable vehicle list of the single report: one check box a vehicle; a tap goes to the listener. */
public class VehicleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Item> vehicles;
    private final OnItemCheckedListener listener;

    public interface OnItemCheckedListener {
        void onItemChecked(Item item, int position);
    }

    public VehicleListAdapter(Activity activity, List<Item> vehicles, OnItemCheckedListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vehicle_check, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CheckBox box = (CheckBox) holder.itemView;
        Item vehicle = vehicles.get(position);
        box.setText(vehicle.getSubtitle());
        // The checked state is reset from the model on every bind, since a recycled box keeps the
        // last row's state.
        box.setChecked(vehicle.isSelected());
        // The adapter never changes the item's selection itself: the box's own toggle shows until
        // the next bind resets it from isSelected. The position is read at tap time, so a moved
        // row reports where it is now.
        box.setOnClickListener(v -> listener.onItemChecked(vehicles.get(holder.getAdapterPosition()), holder.getAdapterPosition()));
    }
}
