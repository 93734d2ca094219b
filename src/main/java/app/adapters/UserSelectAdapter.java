/*
 * Shows vehicle groups as rows, with an arrow icon marking each selected group, and lets the user
 * toggle a group's selection by tapping its row. A toggle updates the group's own selected flag
 * and adds the group to, or removes it from, the static AddReportsActivity.formData. It also shows
 * or hides the arrow directly, without notifying the adapter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.AddReportsActivity;
import com.models.VehicleGroup;
import com.saferoad.business.R;
import com.views.TextViewRegular;

import java.util.List;

public class UserSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference. The VehicleGroup objects in it are changed in place when toggled.
     */
    private List<VehicleGroup> reports;

    public UserSelectAdapter(FragmentActivity activity, List<VehicleGroup> reportsType) {
        this.reports = reportsType;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        final VehicleGroup vehicleGroup = reports.get(holder.getAdapterPosition());
        // The arrow follows the model flag on every bind, so recycled rows show the right state.
        // INVISIBLE keeps the arrow's space, so the name does not shift.
        userViewHolder.arrowIcon.setVisibility(vehicleGroup.isSelected() ? View.VISIBLE : View.INVISIBLE);
        userViewHolder.nameView.setText(vehicleGroup.getGroupName());

        userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and formData change together, so a group is added on one tap and
                // removed on the next. The view is updated directly rather than by binding the row
                // again.
                if (!vehicleGroup.isSelected()) {
                    vehicleGroup.setSelected(true);
                    AddReportsActivity.formData.addItem(vehicleGroup);
                    userViewHolder.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    vehicleGroup.setSelected(false);
                    AddReportsActivity.formData.removeItem(vehicleGroup);
                    userViewHolder.arrowIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_of_users, parent, false);
        return new UserViewHolder(view);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextViewRegular nameView;
        private ImageView arrowIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            RelativeLayout selectedLayout = itemView.findViewById(R.id.selectedLayout);
            nameView = itemView.findViewById(R.id.reportsTypeTextView);
            arrowIcon = itemView.findViewById(R.id.arrowImageView);

        }
    }
}
