/*
 * Builds slide-up menu cards, one for each SlideItem, each with an icon, a title, a description,
 * colours and up to two buttons. The show button flips the item's showing flag and reports the new
 * state and position to SlideItemListener. For item types 1, 3 and 4 it also saves that state in
 * PreferenceStore under a key for each type, so the state outlives the screen. The add button only
 * passes its position to AddListener. After either button acts, the whole list is rebound so every
 * card shows the current state.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.data.PreferenceStore;
import com.models.SlideItem;
import com.saferoad.business.R;
import com.views.AddListener;
import com.views.ButtonBold;
import com.views.SlideItemListener;
import com.views.TextViewRegular;

import java.util.List;

public class SlideUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is held by reference. A tap on the show button changes an item's showing
     * flag in place.
     */
    private List<SlideItem> items;
    private SlideItemListener itemListener;
    private AddListener addListener;

    public SlideUpAdapter(androidx.fragment.app.FragmentActivity activity, List<SlideItem> items, SlideItemListener itemListener, AddListener addListener) {
        this.items = items;
        this.itemListener = itemListener;
        this.addListener = addListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a SlideViewHolder for every view type.
        final SlideViewHolder viewHolder = (SlideViewHolder) holder;
        // The item is looked up by holder.getAdapterPosition(), and the same index is passed to both listeners.
        final SlideItem item = items.get(holder.getAdapterPosition());

        viewHolder.iconImage.setImageDrawable(item.getIcon());
        viewHolder.titleText.setText(item.getTitle());
        viewHolder.descriptionText.setText(item.getDescription());

        // Colours and backgrounds are set on every bind because a recycled row still shows the
        // previous card's look.
        viewHolder.backgroundLayout.setBackgroundColor(item.getBackgroundColor());
        viewHolder.showButton.setBackground(item.getButtonBackground());
        viewHolder.addButton.setBackground(item.getButtonBackground());


        // GONE takes the button out of the layout, so the other button can use the space.
        if(item.hasShowButton()) {
            viewHolder.showButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.showButton.setVisibility(View.GONE);
        }

        if(item.hasAddButton()) {
            viewHolder.addButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addButton.setVisibility(View.GONE);
        }

        // The label names what a tap will do: "hide" while the item is showing, "show" while it is
        // not.
        if(item.isShowing()) {
            viewHolder.showButton.setText(R.string.hide);
        } else {
            viewHolder.showButton.setText(R.string.show);
        }

        // holder.getAdapterPosition() is read when the button is tapped, so the listener gets the
        // row's current position even if rows have moved since this bind.
        viewHolder.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isShowing()) {
                    item.setShowing(false);
                    itemListener.onShowChanged(false, holder.getAdapterPosition());

                    // Each saved type has its own preference key. Any other type changes only the
                    // flag in memory and tells the listener, and nothing is saved.
                    if (item.getType() == 1) {
                        PreferenceStore.getInstance().putBoolean(false, "is_cluster_show_slide_menu");
                    }
                    if (item.getType() == 3) {
                        PreferenceStore.getInstance().putBoolean(false, "is_landmark_show_slide_menu");
                    }

                    if (item.getType() == 4) {
                        PreferenceStore.getInstance().putBoolean(false, "is_geofence_show_slide_menu");
                    }

                } else {
                    item.setShowing(true);
                    itemListener.onShowChanged(true, holder.getAdapterPosition());

                    if (item.getType() == 1) {
                        PreferenceStore.getInstance().putBoolean(true, "is_cluster_show_slide_menu");
                    }
                    if (item.getType() == 3) {
                        PreferenceStore.getInstance().putBoolean(true, "is_landmark_show_slide_menu");
                    }

                    if (item.getType() == 4) {
                        PreferenceStore.getInstance().putBoolean(true, "is_geofence_show_slide_menu");
                    }
                }
                // Every row rebinds, not only this one, so this button's label flips to match the
                // new flag and any other items the listener changed are redrawn.
                notifyDataSetChanged();
            }
        });

        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter changes no item itself. Any change the listener makes to the list
                // appears after the full rebind below.
                addListener.onAddClicked(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is not read: every card uses the same layout and holder.
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_slide_up, parent, false);

        return new SlideViewHolder(layoutView);
    }

    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout backgroundLayout;
        private ImageView iconImage;
        private TextViewRegular titleText;
        private TextViewRegular descriptionText;
        private ButtonBold showButton;
        private ButtonBold addButton;

        public SlideViewHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.backgroundLayout);
            iconImage = itemView.findViewById(R.id.iconImageView);
            titleText = itemView.findViewById(R.id.titleTextView);
            descriptionText = itemView.findViewById(R.id.desTextView);
            showButton = itemView.findViewById(R.id.showButton);
            addButton = itemView.findViewById(R.id.addButton);
        }
    }

}
