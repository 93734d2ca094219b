/*
 * Shows report groups in an expandable list, with GroupListModel entries as headers and their
 * GroupItem entries as children. Binding a child shows the group name and an arrow that follows
 * the item's selected flag. Tapping a child flips that flag and adds the item to, or removes it
 * from, the static AddReportsActivity.formData, so the choice is kept both on the model and in
 * that shared form. Headers show a name and turn an arrow with a short animation when they expand
 * or collapse.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnonex.AddReportsActivity;
import com.models.GroupListModel;
import com.saferoad.business.R;
import com.views.TextViewRegular;

import java.util.ArrayList;

public class VehicleReportsAdapter extends com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter<GroupListModel, GroupListModel.GroupItem, VehicleReportsAdapter.ParentViewHolder, VehicleReportsAdapter.ChildViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    public VehicleReportsAdapter(Activity context, ArrayList<GroupListModel> originalItems) {
        super(originalItems);
        this.context = context;
        // Built once and reused for every row this adapter creates.
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onBindChildViewHolder(ChildViewHolder vh, final int groupPosition, int childPosition, final GroupListModel.GroupItem item) {

        // The plateNumber field holds the group name in this adapter.
        vh.plateNumber.setText(item.getGroupName());

        // The arrow follows only the item's flag, so a recycled row shows the state of the item it
        // is bound to now.
        if (item.isSelected()) {
            vh.arrowImage.setVisibility(View.VISIBLE);
        } else {
            vh.arrowImage.setVisibility(View.INVISIBLE);
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // formData is a static field read at the moment of the tap, so it must be set
                // before any child is tapped. Each tap changes the flag and formData together.
                if (!item.isSelected()) {
                    item.setSelected(true);
                    AddReportsActivity.formData.addGroup(item);
                    vh.arrowImage.setVisibility(View.VISIBLE);
                } else {
                    item.setSelected(false);
                    AddReportsActivity.formData.removeGroup(item);
                    vh.arrowImage.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder vh, int parentPosition, GroupListModel groupListModel) {
        vh.headerName.setText(groupListModel.getName());
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int childPosition) {
        View itemView = inflater.inflate(R.layout.adapter_vehicles_reports_child, parent, false);
        return new ChildViewHolder(itemView);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int parentPosition) {
        // Uses the same parent layout as the geofence vehicle list, so both lists have the same
        // headers.
        View itemView = inflater.inflate(R.layout.adapter_vehicles_reporsts_parent, parent, false);
        return new ParentViewHolder(itemView);
    }


    public class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {
        TextViewRegular plateNumber;
        ImageView arrowImage;

        private ChildViewHolder(View itemView) {
            super(itemView);
            LinearLayout rowLinearLayout = itemView.findViewById(R.id.rowLinearLayout);
            plateNumber = itemView.findViewById(R.id.plateNumberTextView);
            ImageView statusCircleImageView = itemView.findViewById(R.id.statusCircleImageView);
            arrowImage = itemView.findViewById(R.id.arrowImageView);
        }
    }


    public class ParentViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {
        public TextViewRegular headerName;
        private final ImageView arrowImage;

        private ParentViewHolder(View itemView) {
            super(itemView);

            headerName = itemView.findViewById(R.id.headerNameTextView);
            arrowImage = itemView.findViewById(R.id.mArrowExpandImageView);
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            RotateAnimation rotate;
            if (expanded) {
                // Both animations end at 0 degrees and turn the arrow half a turn about its own
                // centre (0.5 of its width and height), in opposite directions for expanding and
                // collapsing.
                rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotate = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            // The animation lasts 200 ms. setFillAfter keeps the final transform once the
            // animation stops.
            rotate.setDuration(200);
            rotate.setFillAfter(true);
            arrowImage.startAnimation(rotate);
        }


        @SuppressLint("NewApi")
        @Override
        public void setExpanded(boolean expanded) {
            // Sets the arrow's resting angle with no animation: 180 degrees for expanded, 0 for
            // collapsed.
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
