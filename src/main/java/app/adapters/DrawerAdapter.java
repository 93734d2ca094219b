/*
 * Binds a list of DrawerItem models to inflated drawer rows; each row's title and icon views are
 * found once in the holder and refilled on every bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.models.DrawerItem;
import com.saferoad.business.R;

import java.util.List;

/**
 * The navigation drawer's rows: icon and label of each item. Taps are caught by the drawer's touch
 * listener, not here.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {
    private final LayoutInflater inflater;
    private final List<DrawerItem> items;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        // One inflater is made from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerViewHolder(inflater.inflate(R.layout.nav_drawer_row, parent, false));
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        holder.title.setText(items.get(position).getLabel());
        // The icon comes from the item's resource id, so that id has to name a drawable resource.
        holder.icon.setImageResource(items.get(position).getIconRes());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DrawerViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        /**
         * Looks up the row's title and icon once, so rebinding a recycled row only sets text and
         * image.
         */
        DrawerViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
