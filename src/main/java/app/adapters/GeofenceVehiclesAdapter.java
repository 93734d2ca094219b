/*
 * Shows vehicles grouped under named headers in an expandable list, with ListOfVehiclesModel
 * entries as parent rows and their VehicleModel entries as child rows. Parent rows show the group
 * name and turn an arrow as they expand or collapse. Child rows show a label, a status icon and a
 * selection arrow. Tapping a child flips the selected flag on the model item itself and shows or
 * hides its arrow at once, so the selection lives in the caller's list and survives rebinding and
 * recycling.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.models.ListOfVehiclesModel;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.ViewAnimations;
import com.views.TextViewRegular;

import java.util.ArrayList;

public class GeofenceVehiclesAdapter extends ExpandableRecyclerAdapter<ListOfVehiclesModel, ListOfVehiclesModel.VehicleModel,
        GeofenceVehiclesAdapter.GroupViewHolder, GeofenceVehiclesAdapter.VehicleViewHolder> {

    /**
     * Built once from the constructor's context and reused for every row this adapter creates.
     */
    private LayoutInflater inflater;

    public GeofenceVehiclesAdapter(Context context, ArrayList<ListOfVehiclesModel> originalItems) {
        // The library derives the visible rows from this list, so the caller's parent and child
        // objects are the ones bound and changed on tap.
        super(originalItems);
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindChildViewHolder(final VehicleViewHolder vh, final int groupPosition, int childPosition, final ListOfVehiclesModel.VehicleModel item) {
        vh.plateNumber.setText(item.getLabel());
        // getLastLocation() is dereferenced, so a vehicle with no last location throws while
        // binding. AppUtils maps the status value to a drawable.
        vh.iconImage.setImageResource(AppUtils.getVehicleIconResId(item.getLastLocation().getVehicleStatus()));
        // Both branches set visibility because a recycled holder still carries the arrow state of
        // the row it showed before.
        if (item.isSelected()) {
            vh.arrowImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space, so the label does not shift when selection
            // changes.
            vh.arrowImage.setVisibility(View.INVISIBLE);
        }
        // Each bind replaces the listener with one that holds this bind's item and holder. A tap
        // changes the model and the arrow directly and does not notify the adapter, so no rebind
        // follows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isSelected()) {
                    item.setSelected(true);
                    vh.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    item.setSelected(false);
                    vh.arrowImage.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder vh, int parentPosition, ListOfVehiclesModel listOfVehiclesModel) {
        vh.headerName.setText(listOfVehiclesModel.getName());
    }

    @Override
    public VehicleViewHolder onCreateChildViewHolder(ViewGroup parent, int childPosition) {
        View itemView = inflater.inflate(R.layout.adapter_vehicles_geofence_child, parent, false);
        return new VehicleViewHolder(itemView);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parent, int parentPosition) {
        View itemView = inflater.inflate(R.layout.adapter_vehicles_reporsts_parent, parent, false);
        return new GroupViewHolder(itemView);
    }


    public class VehicleViewHolder extends ChildViewHolder {
        TextViewRegular plateNumber;
        ImageView iconImage;
        ImageView arrowImage;

        private VehicleViewHolder(View itemView) {
            super(itemView);
            LinearLayout rowLinearLayout = itemView.findViewById(R.id.rowLinearLayout);
            plateNumber = itemView.findViewById(R.id.plateNumberTextView);
            ImageView statusCircleImageView = itemView.findViewById(R.id.statusCircleImageView);
            iconImage = itemView.findViewById(R.id.iconImageView);
            arrowImage = itemView.findViewById(R.id.arrowImageView);
        }
    }


    public class GroupViewHolder extends ParentViewHolder {
        public TextViewRegular headerName;
        private final ImageView arrowImage;

        private GroupViewHolder(View itemView) {
            super(itemView);

            headerName = itemView.findViewById(R.id.headerNameTextView);
            arrowImage = itemView.findViewById(R.id.mArrowExpandImageView);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
            // Runs only when expansion is toggled; setExpanded below sets the resting angle with
            // no animation.
            ViewAnimations.rotateArrow(expanded, arrowImage);
        }


        @SuppressLint("NewApi")
        @Override
        public void setExpanded(boolean expanded) {
            // 180 degrees is the expanded angle and 0 the collapsed one.
            super.setExpanded(expanded);
            if (expanded) {
                arrowImage.setRotation(180f);
            } else {
                arrowImage.setRotation(0f);
            }
        }


        @Override
        public void onClick(View view) {
            super.onClick(view);
        }
    }
}
