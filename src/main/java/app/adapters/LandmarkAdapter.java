/*
 * Shows a row of landmark menu entries, each with an icon and a title. The row at selectedPosition
 * is drawn at full opacity and every other row at 0.3. A tap stores the tapped position as
 * selectedPosition and passes it to the AddListener. It then redraws all rows so the highlight
 * moves to the tapped one.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.models.MenuEntry;
import com.saferoad.business.R;
import com.views.AddListener;
import com.views.TextViewLight;

import java.util.List;

public class LandmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; the adapter reads the entries and never changes them.
     */
    private List<MenuEntry> landmarks;
    private AddListener listener;
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is highlighted before any
     * tap.
     */
    private int selectedPosition = 0;

    public LandmarkAdapter(FragmentActivity activity, List<MenuEntry> landmarks, AddListener listener) {
        this.landmarks = landmarks;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return landmarks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LandmarkViewHolder landmarkViewHolder = (LandmarkViewHolder) holder;
        // The entry is looked up by getAdapterPosition() rather than by the position argument; the
        // two are equal during a normal bind.
        final MenuEntry landmark = landmarks.get(holder.getAdapterPosition());
        landmarkViewHolder.iconView.setImageDrawable(landmark.getIcon());
        landmarkViewHolder.labelView.setText(landmark.getTitle());
        // For example, with selectedPosition 2, row 2 gets alpha 1.0 and rows 0, 1 and 3 get 0.3.
        landmarkViewHolder.layout.setAlpha(selectedPosition == holder.getAdapterPosition() ? 1.0f : 0.3f);
        landmarkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPosition is updated before the listener runs, so the listener receives
                // the newly tapped position. notifyDataSetChanged() is then called so the other rows can be redrawn
                // at 0.3.
                selectedPosition = holder.getAdapterPosition();
                listener.onSelected(selectedPosition);
                if (selectedPosition == holder.getAdapterPosition()) {
                    selectedPosition = holder.getAdapterPosition();
                    landmarkViewHolder.layout.setAlpha(selectedPosition == holder.getAdapterPosition() ? 1.0f : 0.3f);
                } else {
                    landmarkViewHolder.layout.setAlpha(0.3f);
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_landmark, parent, false);
        return new LandmarkViewHolder(view);
    }

    public class LandmarkViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private ImageView iconView;
        private TextViewLight labelView;

        public LandmarkViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.landmarkLayout);
            iconView = itemView.findViewById(R.id.landmarkIconImageView);
            labelView = itemView.findViewById(R.id.landmarkLabelTextView);
        }
    }
}
