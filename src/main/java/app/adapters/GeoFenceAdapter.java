/*
 * Shows geofences in a RecyclerView, where a null entry is drawn as a progress row, and lets the
 * user delete a geofence after confirming. The constructor attaches a scroll listener that calls
 * an OnLoadMoreListener when the user nears the end of the list. It then holds a loading flag
 * until resetLoading() is called. A tap on a delete icon runs showDeleteConfirmation, which
 * removes the entry locally and then calls deleteGeoFence to send the request through ApiClient.
 * If that request fails, the entry is put back. The items list is held by reference and edited in
 * place, so the caller's list changes with it.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ApiClient;
import app.data.StringResponseCallback;

import com.models.Geofence;
import com.saferoad.business.R;
import com.utilities.AppUtils2;
import com.views.ConfirmCallback;
import com.views.ConfirmDialog;
import com.views.TextViewLight;

import java.util.List;

public class GeoFenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to show. A null entry becomes a progress row (view type 0), and any other entry becomes
     * a geofence row (view type 1).
     */
    private List<Geofence> items;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment load-more fires until resetLoading() clears it. While it is true,
     * scrolling triggers nothing.
     */
    private boolean loading;
    /**
     * visibleThreshold is how many rows from the end load-more starts. totalItemCount and
     * lastVisibleItem are read again from the layout manager on every scroll event.
     */
    private int visibleThreshold = 5, totalItemCount, lastVisibleItem;
    private FragmentActivity activity;

    /**
     * Callback that fetches the next page. The scroll listener calls it at most once between calls
     * to resetLoading(), because loading is set right after the call.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public GeoFenceAdapter(FragmentActivity activity, List<Geofence> items, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        // The scroll listener is attached only for a LinearLayoutManager, since it needs
        // findLastVisibleItemPosition(). With any other layout manager, load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Load-more fires when totalItemCount is at most lastVisibleItem + 5. For
                    // example, last 10 and total 14 triggers because 14 ≤ 15. The flag is set even
                    // when no listener is registered, so nothing fires again until resetLoading().
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }

    }

    /**
     * Must be called after each load-more for the next one to fire.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to type 0, which onCreateViewHolder inflates as a progress row.
        return items.get(position) != null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GeoFenceViewHolder) {
            final GeoFenceViewHolder geoFenceViewHolder = (GeoFenceViewHolder) holder;
            final Geofence geofence = items.get(position);
            geoFenceViewHolder.nameView.setText(geofence.getGeofenceName());
            geoFenceViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // holder.getAdapterPosition() is read at tap time rather than using the bound
                    // position, so the index still matches after earlier removals shift the rows.
                    // The dialog opens only when AppUtils2.canDelete(items) returns true.
                    if (AppUtils2.canDelete(items)) showDeleteConfirmation(geofence, holder.getAdapterPosition());
                }
            });

        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the progress layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_geo_fence, parent, false);
            return new GeoFenceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_progress_item, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    public class GeoFenceViewHolder extends RecyclerView.ViewHolder {

        private TextViewLight nameView;
        private ImageView deleteIcon;

        public GeoFenceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.geoNameTextView);
            deleteIcon = itemView.findViewById(R.id.deleteImageView);
        }
    }

    /**
     * Row for a null entry. Its bar is made indeterminate on bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * position is the adapter position read at tap time. It drives the removal notifications and,
     * if the request fails, the index where the entry is put back.
     */
    private void showDeleteConfirmation(final Geofence geofence, final int position) {
        ConfirmDialog.show(activity, activity, activity.getString(R.string.are_you_sure_you_want_to_delete), activity.getString(R.string.delete), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The list is changed before the server request; a failed request puts the entry
                // back.
                items.remove(geofence);
                GeoFenceAdapter.this.notifyItemRemoved(position);
                // Rebinds the rows from the removed index onward so their positions match the
                // shorter list.
                GeoFenceAdapter.this.notifyItemRangeChanged(position, items.size());
                deleteGeoFence(geofence, position);
            }

            // Cancelling leaves the list and the rows untouched.
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Both outcomes call notifyDataSetChanged(), a failure after putting the geofence back at its
     * position; status and message are ignored.
     */
    private void deleteGeoFence(final Geofence geofence, final int position) {
        ApiClient.deleteGeofence(String.valueOf(geofence.getGeofenceId()), new StringResponseCallback() {
            @Override
            public void onFailure(int status, String message) {
                // Math.min keeps the index in range if the list shrank while the request was
                // pending. For example, position 5 with 3 items left puts the geofence back at
                // index 3, the end of the list.
                items.add(Math.min(position, items.size()), geofence);
                GeoFenceAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int status, String message) {
                GeoFenceAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
