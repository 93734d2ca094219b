/*
 * Lists the points of a route, each MapMarker drawn with one of four row layouts chosen by its
 * type. getItemViewType reads the type, and onCreateViewHolder builds a holder for it: 0, 1 and 2
 * each get their own layout, and every other type gets the end-opened one. onBindViewHolder
 * reverse-geocodes the marker's position through GeoUtils and shows two parts of the address. Only
 * type 4 rows also show the route distance. The adapter reads the caller's list directly, so after
 * changing it the caller must call refresh or refreshItem before the rows update.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.models.MapMarker;
import com.saferoad.business.R;
import com.utilities.circles.GeoUtils;
import com.views.TextViewLight;
import com.views.TextViewRegular;

import java.util.ArrayList;

public class RouteStepsAdapter extends RecyclerView.Adapter<RouteStepsAdapter.RouteViewHolder> {
    /**
     * The caller's list is held by reference, not copied. getItemCount, getItemViewType and every
     * bind read it, so it must not be null, and any change needs a matching refresh call.
     */
    private ArrayList<MapMarker> steps;
    /**
     * Used only for reverse geocoding. Row layouts are inflated from the parent's context.
     */
    private Context context;

    public RouteStepsAdapter(Context context, ArrayList<MapMarker> markers) {
        this.context = context;
        this.steps = markers;
    }

    /**
     * Each branch reads its step at index holder.getAdapterPosition(), not from the position argument.
     */
    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {

        try {
            // The value of holder.getItemViewType() must match the holder class that onCreateViewHolder built
            // for it. A mismatched cast throws outside the inner try and lands in the outer catch,
            // leaving the row unbound.
            if (holder.getItemViewType() == 0) {
                StartHiddenViewHolder startHiddenViewHolder = (StartHiddenViewHolder) holder;
                try {
                    // getAdapterPosition() returns -1 while no position is known, and get(-1)
                    // throws into the catch below. The row then keeps the text it had before,
                    // because the clearing lines are never reached.
                    if (steps.get(startHiddenViewHolder.getAdapterPosition()) != null) {
                        LatLng latLng = steps.get(startHiddenViewHolder.getAdapterPosition()).getPosition();
                        // Cleared first, so a row whose lookup gives nothing shows no other step's address
                        startHiddenViewHolder.goText.setText("");
                        startHiddenViewHolder.streetText.setText("");
                        if (latLng != null) {
                            // address[0] fills the go text and address[3] the street text. If
                            // either is null, neither is set and the row stays empty.
                            // An array shorter than four throws at address[3], and the catch below
                            // logs it.
                            String[] address = GeoUtils.reverseGeocode(context, latLng);
                            if (address != null && address.length > 0) {
                                if (address[0] != null && address[3] != null) {
                                    startHiddenViewHolder.goText.setText(address[0]);
                                    startHiddenViewHolder.streetText.setText(address[3]);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // The failure is printed and swallowed, so one bad row does not stop the other
                    // rows from binding.
                    e.printStackTrace();
                }
            } else if (holder.getItemViewType() == 1) {
                // The steps are the same as for type 0; only the holder class and its layout
                // differ.
                StartOpenedViewHolder startOpenedViewHolder = (StartOpenedViewHolder) holder;
                try {
                    if (steps.get(startOpenedViewHolder.getAdapterPosition()) != null) {
                        LatLng latLng = steps.get(startOpenedViewHolder.getAdapterPosition()).getPosition();
                        startOpenedViewHolder.goText.setText("");
                        startOpenedViewHolder.streetText.setText("");
                        if (latLng != null) {
                            String[] address = GeoUtils.reverseGeocode(context, latLng);
                            if (address != null && address.length > 0) {
                                if (address[0] != null && address[3] != null) {
                                    startOpenedViewHolder.goText.setText(address[0]);
                                    startOpenedViewHolder.streetText.setText(address[3]);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder.getItemViewType() == 2) {
                // Same steps as type 0, applied to the end-hidden layout.
                EndHiddenViewHolder endHiddenViewHolder = (EndHiddenViewHolder) holder;
                try {
                    if (steps.get(endHiddenViewHolder.getAdapterPosition()) != null) {
                        LatLng latLng = steps.get(endHiddenViewHolder.getAdapterPosition()).getPosition();
                        endHiddenViewHolder.goText.setText("");
                        endHiddenViewHolder.streetText.setText("");
                        if (latLng != null) {
                            String[] address = GeoUtils.reverseGeocode(context, latLng);
                            if (address != null && address.length > 0) {
                                if (address[0] != null && address[3] != null) {
                                    endHiddenViewHolder.goText.setText(address[0]);
                                    endHiddenViewHolder.streetText.setText(address[3]);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder.getItemViewType() == 4) {
                EndOpenedViewHolder endOpenedViewHolder = (EndOpenedViewHolder) holder;

                try {
                    if (steps.get(endOpenedViewHolder.getAdapterPosition()) != null) {
                        LatLng latLng = steps.get(endOpenedViewHolder.getAdapterPosition()).getPosition();
                        endOpenedViewHolder.goText.setText("");
                        endOpenedViewHolder.streetText.setText("");
                        if (latLng != null) {
                            String[] address = GeoUtils.reverseGeocode(context, latLng);
                            if (address != null && address.length > 0) {
                                if (address[0] != null && address[3] != null) {
                                    endOpenedViewHolder.goText.setText(address[0]);
                                    endOpenedViewHolder.streetText.setText(address[3]);
                                }
                            }
                        }

                        // Only end-opened rows show distance. If a step has no route, the
                        // distance text is left as it was.
                        if (steps != null) {
                            if (steps.get(endOpenedViewHolder.getAdapterPosition()).getRoute() != null) {
                                // The route's distance string is shown as it is, with no
                                // formatting. A type 4 row whose step has a null route keeps the
                                // distance text from its last bind.
                                String distance = steps.get(endOpenedViewHolder.getAdapterPosition()).getRoute().getDistance();
                                endOpenedViewHolder.distanceText.setText(distance);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Only the message is read, so failures that reach this catch, such as a failed cast,
            // produce no output.
            e.getMessage();
        }
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These type values must match the branches in onBindViewHolder and the values that
        // MapMarker.getType returns.
        if (viewType == 0) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_start_hidden, parent, false);

            return new StartHiddenViewHolder(layoutView);
        } else if (viewType == 1) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_start_opened, parent, false);

            return new StartOpenedViewHolder(layoutView);
        } else if (viewType == 2) {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_end_hidden, parent, false);

            return new EndHiddenViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_end_opened, parent, false);

            return new EndOpenedViewHolder(layoutView);
        }
    }

    /** Redraws every row from the list as it now stands. */
    public void refresh() {
        // Every row rebinds, so every visible step is reverse-geocoded again. Use this after steps
        // are added, removed or reordered in the shared list.
        notifyDataSetChanged();
    }

    /** Redraws the row at index. */
    public void refreshItem(int index) {
        // Rebinds the single row at index, which geocodes that step again. index must be a valid
        // position in steps.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in steps throws here, before the null check in onBindViewHolder can run.
        return steps.get(position).getType();
    }

    /**
     * The shared base class lets one adapter hold four kinds of row, and onBindViewHolder casts
     * each holder back to its concrete class by view type.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public RouteViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StartHiddenViewHolder extends RouteViewHolder {
        TextViewRegular goText;
        TextViewLight streetText;

        private StartHiddenViewHolder(View view) {
            super(view);

            goText = view.findViewById(R.id.goTextView);
            streetText = view.findViewById(R.id.streetTextView);
            TextViewLight distanceText = view.findViewById(R.id.distanceTextView);

        }
    }

    public static class StartOpenedViewHolder extends RouteViewHolder {
        TextViewRegular goText;
        TextViewLight streetText;

        private StartOpenedViewHolder(View view) {
            super(view);

            goText = view.findViewById(R.id.goTextView);
            streetText = view.findViewById(R.id.streetTextView);
            TextViewLight distanceText = view.findViewById(R.id.distanceTextView);

        }
    }

    public static class EndHiddenViewHolder extends RouteViewHolder {
        TextViewRegular goText;
        TextViewLight streetText;

        private EndHiddenViewHolder(View view) {
            super(view);

            goText = view.findViewById(R.id.goTextView);
            streetText = view.findViewById(R.id.streetTextView);
            TextViewLight distanceText = view.findViewById(R.id.distanceTextView);

        }
    }

    public static class EndOpenedViewHolder extends RouteViewHolder {
        TextViewRegular goText;
        TextViewLight streetText;
        /**
         * Only this holder keeps the distance view as a field, because only end-opened rows bind a
         * distance.
         */
        TextViewLight distanceText;

        private EndOpenedViewHolder(View view) {
            super(view);

            goText = view.findViewById(R.id.goTextView);
            streetText = view.findViewById(R.id.streetTextView);
            distanceText = view.findViewById(R.id.distanceTextView);

        }
    }
}
