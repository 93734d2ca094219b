/*
 * Binds a flat list of Item nodes to rows of a MultiLevelRecyclerView, where the list is also
 * handed to the MultiLevelAdapter base class. A row whose title starts with "G" is shown as a
 * group with a vehicle count; any other row is shown as a vehicle with a status image. Row 0 acts
 * as the top node: its count adds up its children's children, and a tap on its expand field
 * expands or collapses every group at once. On any row, the expand field calls toggleItemsGroup on
 * the recycler view and sets the item's expanded flag. The check box flips the item's selected
 * flag and reports it, with a type string, to the OnItemCheckedListener. All handlers find their
 * item through getAdapterPosition() in the shared list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.Item;
import com.lorverel.MultiLevelAdapter;
import com.lorverel.MultiLevelRecyclerView;
import com.lorverel.node.MultiLevelNode;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupedVehicleAdapter extends MultiLevelAdapter {

    /**
     * Receives every check-box tap, along with the item's selected state after the flip.
     */
    private OnItemCheckedListener listener;
    /**
     * The same list object that is passed to super, so this adapter and the base class see the
     * same rows. The constructor replaces the initial empty list.
     */
    private List<Item> items = new ArrayList<>();
    private Context context;
    /**
     * selectedItem and holder hold only the row most recently bound, and each call to
     * onBindViewHolder overwrites them. The click handlers do not use them; they look up the item
     * by position.
     */
    private Item selectedItem;
    /**
     * Target of the toggleItemsGroup calls made from the expand field.
     */
    private MultiLevelRecyclerView recyclerView;
    private ItemViewHolder holder;

    public interface OnItemCheckedListener {
        /**
         * type is "grope" for rows whose title starts with "G" and "vehicle" otherwise. isChecked
         * is the selected state after the tap flipped it.
         */
        void onItemChecked(Item item, int position, boolean isChecked, String type);
    }

    public GroupedVehicleAdapter(Context context, List<Item> dataSet, MultiLevelRecyclerView recyclerView, OnItemCheckedListener listener) {
        super(dataSet);
        this.items = dataSet;
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        this.holder = (ItemViewHolder) holder;
        selectedItem = items.get(position);
        // Any exception during binding is caught and printed, leaving the row partly bound. For
        // example, an empty title makes substring(0, 1) throw.
        try {
            // Titles starting with "G" denote groups, all others are vehicles
            if (selectedItem.getTitle() != null) {
                if (selectedItem.getTitle().substring(0, 1).equalsIgnoreCase("G")) {
                    ((ItemViewHolder) holder).carImageView.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).mainWidthView.setVisibility(View.GONE);

                } else {
                    ((ItemViewHolder) holder).carImageView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).mainWidthView.setVisibility(View.VISIBLE);
                    // With a null status, the vehicle image shows no status.
                    if (selectedItem.getVehicleStatus() != null) {
                        ((ItemViewHolder) holder).carImageView.setBackground(AppUtils.getVehicleDrawable(context, selectedItem.getVehicleStatus()));
                    } else {
                        ((ItemViewHolder) holder).carImageView.setBackground(null);
                    }
                }
            }

            // An item with a non-empty child list shows the expand field and a vehicle count.
            // Other rows hide the expand field but keep its space (INVISIBLE). For rows other than
            // 0, the count is the number of direct children, so 3 children give "3".
            if (selectedItem.hasChildren()) {
                if (selectedItem.getChildren().size() > 0) {
                    ((ItemViewHolder) holder).expandField.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                    // Row 0 counts differently. Its count is the sum of the getChildren() lists of each of
                    // its children, not the number of its direct children. For example, two
                    // children whose lists hold 3 and 4 entries give "7".
                    if (position == 0) {

                        // Collects the grandchild nodes; only its size is used.
                        List vehicles = new ArrayList<>();
                        for (int i = 0; i < selectedItem.getChildren().size(); i++) {

                            // A child that is null, or whose getChildren() list is null or empty, adds
                            // nothing to the count.
                            if (selectedItem.getChildren().get(i) != null &&
                                    selectedItem.getChildren().size() > 0 &&
                                    selectedItem.getChildren().get(i) != null &&
                                    ((MultiLevelNode) selectedItem.getChildren().get(i)).getChildren() != null &&
                                    ((MultiLevelNode) selectedItem.getChildren().get(i)).getChildren().size() > 0) {
                                vehicles.addAll(((MultiLevelNode) selectedItem.getChildren().get(i)).getChildren());
                            }

                        }
                        ((ItemViewHolder) holder).subtitleView.setText(String.format(Locale.getDefault(), "%s %s", vehicles.size() > 0 ? vehicles.size() : "0", context.getResources().getString(R.string.vehicles)));
                    } else {
                        ((ItemViewHolder) holder).subtitleView.setText(String.format(Locale.getDefault(), "%s %s", selectedItem.getChildren().size(), context.getResources().getString(R.string.vehicles)));
                    }
                } else {
                    // A null title yields "Non", which never equals "G", so such an item is laid
                    // out as a vehicle with no subtitle. A group with an empty child list shows a
                    // count of "0".
                    String g = selectedItem.getTitle() != null ? selectedItem.getTitle().substring(0, 1) : "Non";
                    if (g.equalsIgnoreCase("G")) {
                        ((ItemViewHolder) holder).expandField.setVisibility(View.INVISIBLE);
                        ((ItemViewHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).subtitleView.setText(String.format(Locale.getDefault(), "%s %s", 0, context.getResources().getString(R.string.vehicles)));
                    } else {
                        ((ItemViewHolder) holder).expandField.setVisibility(View.INVISIBLE);
                        ((ItemViewHolder) holder).subtitleView.setVisibility(View.GONE);
                    }
                }
            } else {
                // This is the same layout as for an empty child list. Group rows show "0", and
                // vehicle rows hide the subtitle.
                String g = selectedItem.getTitle() != null ? selectedItem.getTitle().substring(0, 1) : "Non";
                if (g.equalsIgnoreCase("G")) {
                    ((ItemViewHolder) holder).expandField.setVisibility(View.INVISIBLE);
                    ((ItemViewHolder) holder).subtitleView.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).subtitleView.setText(String.format(Locale.getDefault(), "%s %s", 0, context.getResources().getString(R.string.vehicles)));
                } else {
                    ((ItemViewHolder) holder).expandField.setVisibility(View.INVISIBLE);
                    ((ItemViewHolder) holder).subtitleView.setVisibility(View.GONE);
                }
            }
            ((ItemViewHolder) holder).titleView.setText(String.format(Locale.getDefault(), "%s",
                    selectedItem.getSubtitle() != null ?
                            selectedItem.getSubtitle() : selectedItem.getVehicleDisplayName() != null ?
                            selectedItem.getVehicleDisplayName() : ""));

            // The icon follows the stored expanded flag, so it shows the right state when a
            // recycled row is bound again after a toggle.
            if (selectedItem.isExpanded()) {
                ((ItemViewHolder) holder).expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_collapse));
            } else {
                ((ItemViewHolder) holder).expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_expand));
            }

            // greenView is shown only for enabled items.
            if (selectedItem.isEnabled()) {
                ((ItemViewHolder) holder).greenView.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).greenView.setVisibility(View.GONE);
            }
            // The check box is set from the item's selected flag on every bind, so a recycled row
            // does not keep the previous row's check state.
            if (selectedItem.isSelected()) {
                ((ItemViewHolder) holder).checkBox.setChecked(true);
            } else {
                ((ItemViewHolder) holder).checkBox.setChecked(false);
            }

            // Row 0's expand field gets a 50 dp left margin, and every other row gets 150 dp;
            // AppUtils2.dpToPx converts both to pixels. The existing layout params object is
            // edited in place.
            if (position == 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                        ((ItemViewHolder) holder).expandField.getLayoutParams();
                layoutParams.leftMargin = AppUtils2.dpToPx(50);

            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                        ((ItemViewHolder) holder).expandField.getLayoutParams();
                layoutParams.leftMargin = AppUtils2.dpToPx(150);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both group and vehicle rows, because viewType is ignored.
        return new GroupedVehicleAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_expandable, parent, false));
    }

    /**
     * Holds a row's views and wires its three click handlers once, when the holder is created.
     * Each handler looks up its item through getAdapterPosition() at tap time, so it acts on
     * whichever item the holder shows at that moment.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View mainWidthView;
        private View greenView;
        private TextView subtitleView;
        private ImageView expandIcon;
        private LinearLayout textBox;
        private LinearLayout expandField;
        private CheckBox checkBox;
        private ImageView carImageView;

        ItemViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            mainWidthView = itemView.findViewById(R.id.mainWidth);
            greenView = itemView.findViewById(R.id.greenView);
            subtitleView = itemView.findViewById(R.id.subtitle);
            expandIcon = itemView.findViewById(R.id.image_view);
            textBox = itemView.findViewById(R.id.text_box);
            expandField = itemView.findViewById(R.id.expand_field);
            checkBox = itemView.findViewById(R.id.checkBoxCheckBox);
            carImageView = itemView.findViewById(R.id.carImageView);
            LinearLayout mainItemViewLinearLayout = itemView.findViewById(R.id.mainItemViewLinearLayout);
            // A tap on the text box runs the check box's click, including its listener, just as if
            // the box itself had been tapped.
            textBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.performClick();
                }
            });

            expandField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // For a holder being removed, getAdapterPosition() returns NO_POSITION
                        // (-1). items.get(-1) then throws, and the catch below prints it.
                        int position = getAdapterPosition();
                        Item currentItem = items.get(position);

                        // A tap on row 0 applies the new state to every item. The expanded flag of
                        // each item is set, and toggleItemsGroup is called for each row whose title starts with
                        // "G"; a null title is a vehicle's.
                        if (position == 0) {
                            // The direction comes from row 0's flag alone. Every item's flag is
                            // then forced to match, whatever it was before.
                            if (currentItem.isExpanded()) {

                                currentItem.setExpanded2(false);
                                expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_expand));
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).setExpanded2(false);
                                    // Vehicle rows only have their flag set; toggleItemsGroup is
                                    // called only for indices whose title starts with "G", in
                                    // ascending order.
                                    if (items.get(i).getTitle() != null && items.get(i).getTitle().substring(0, 1).equalsIgnoreCase("G"))
                                        recyclerView.toggleItemsGroup(i);
                                }
                            } else {
                                currentItem.setExpanded2(true);
                                for (int i = 0; i < items.size(); i++) {
                                    items.get(i).setExpanded2(true);
                                    if (items.get(i).getTitle() != null && items.get(i).getTitle().substring(0, 1).equalsIgnoreCase("G"))
                                        recyclerView.toggleItemsGroup(i);
                                }
                                expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_collapse));
                            }
                        } else {
                            // Other rows toggle only themselves. The flag is cleared after toggleItemsGroup when
                            // collapsing and set before toggleItemsGroup when expanding, so it always runs while
                            // the item is marked expanded.
                            if (currentItem.isExpanded()) {
                                expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_expand));
                                recyclerView.toggleItemsGroup(position);
                                currentItem.setExpanded2(false);
                            } else {
                                currentItem.setExpanded2(true);
                                recyclerView.toggleItemsGroup(position);
                                expandIcon.setBackground(context.getResources().getDrawable(R.drawable.group_collapse));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // position is read at tap time, so it matches the shown item even after
                        // rows above it were inserted or removed.
                        int position = getAdapterPosition();
                        Item currentItem = items.get(position);

                        // The model is flipped before the listener runs, so the listener gets the
                        // new state. Before onClick runs, the CheckBox view has already toggled
                        // its own checked state as part of performClick.
                        boolean isChecked = currentItem.isSelected();
                        currentItem.setSelected(!isChecked);

                        // For example, the title "Group A" gives "grope", while a title of "Truck"
                        // or a null title gives "vehicle".
                        String type = currentItem.getTitle() != null &&
                                currentItem.getTitle().substring(0, 1).equalsIgnoreCase("G") ? "grope" : "vehicle";

                        listener.onItemChecked(currentItem, position, currentItem.isSelected(), type);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
