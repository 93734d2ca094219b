/*
 * Lists points of interest as swipeable rows; swiping a row reveals a delete button that removes
 * that landmark on the server. mItemManger, inherited from RecyclerSwipeAdapter, tracks which rows
 * are open. Each bind registers the row's swipe layout with it and adds a listener that animates
 * the trash icon when the row opens. deleteLandmark shows a loading dialog and calls ApiClient.
 * Only on success does it remove the row locally and close open rows; if the list is then empty,
 * it calls the ConfirmCallback's onConfirm.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ApiClient;
import app.data.StringResponseCallback;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.models.Poi;
import com.saferoad.business.R;
import com.views.ButtonBold;
import com.views.ConfirmCallback;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import java.util.List;

public class LandmarkListAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<LandmarkListAdapter.LandmarkListViewHolder> {

    /**
     * Shared with the caller. Rows are removed from it in place after a successful delete.
     */
    private List<Poi> items;
    private FragmentActivity activity;
    /**
     * Only onConfirm is used, to report that the last landmark has been deleted.
     */
    private ConfirmCallback callback;

    public LandmarkListAdapter(FragmentActivity activity, List<Poi> items, ConfirmCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public LandmarkListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_landmark_list, parent, false);
        return new LandmarkListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final LandmarkListViewHolder holder, int position) {
        // The entry is read through getAdapterPosition(), which equals the position argument
        // during a normal bind.
        final Poi poi = items.get(holder.getAdapterPosition());
        holder.nameView.setText(poi.getPoiName());

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Registers the swipe layout with the item manager, so the manager tracks whether this row
        // is open.
        mItemManger.bindView(holder.swipeLayout);
        holder.swipeLayout.addSwipeListener(new com.daimajia.swipe.SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Plays a 500 ms Tada animation on the trash view, starting 100 ms after the row
                // opens.
                YoYo.with(Techniques.Tada)
                        .duration(500)
                        .delay(100)
                        .playOn(layout.findViewById(R.id.trash));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and position are read at tap time; the id is sent to the server as a
                // decimal string.
                deleteLandmark(String.valueOf(poi.getPoiId()), holder.getAdapterPosition(), holder.swipeLayout);
            }
        });

        // The divider is hidden on row 0 and shown on every other row.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

    }

    private void deleteLandmark(String id, final int position, final SwipeLayout swipeLayout) {
        LoadingDialog.show(activity);
        ApiClient.deleteLandmark(id, new StringResponseCallback() {
            @Override
            public void onFailure(int status, String error) {
                // On failure the row stays in the list, and status and error are ignored.
                LoadingDialog.hide();
            }

            @Override
            public void onSuccess(int status, String message) {
                LoadingDialog.hide();
                // The steps run in this order: the swipe layout is released from the manager, the
                // entry is removed, the rows from that position onward are rebound, and finally
                // any open rows are closed.
                LandmarkListAdapter.this.mItemManger.removeShownLayouts(swipeLayout);
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
                LandmarkListAdapter.this.mItemManger.closeAllItems();
                // onConfirm runs only when this delete empties the list. For example, deleting the
                // one remaining landmark calls it once.
                if (items.size() == 0) {
                    callback.onConfirm();
                }
            }
        });
    }

    public static class LandmarkListViewHolder extends RecyclerView.ViewHolder {

        private TextViewRegular nameView;
        private SwipeLayout swipeLayout;
        private ButtonBold deleteButton;
        private View dividerView;

        public LandmarkListViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.landmarkNameTextView);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            deleteButton = itemView.findViewById(R.id.buttonDelete);
            dividerView = itemView.findViewById(R.id.dividerView);
        }
    }
}
