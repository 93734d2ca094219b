/*
 * Turns the vehicles in a marker-to-vehicle map into cluster items and shows them on a GoogleMap
 * through a ClusterManager with its own renderer. The constructor builds the item list once.
 * setupClusterManager creates the manager, makes it the map's camera-idle listener so it
 * re-clusters after the camera moves, adds the items, and registers the renderer and the cluster
 * click handler. A click on a cluster zooms the camera to fit the cluster's vehicles, and clear
 * removes every item.
 */
package app.data.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.models.AllVehiclesInHashModel;
import com.models.ClusterMarker;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.AppUtils2;
import com.utilities.LogUtils;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleClusterMarkers implements ClusterManager.OnClusterClickListener<ClusterMarker>, ClusterManager.OnClusterInfoWindowClickListener<ClusterMarker>, ClusterManager.OnClusterItemClickListener<ClusterMarker>, ClusterManager.OnClusterItemInfoWindowClickListener<ClusterMarker> {

    private ClusterManager<ClusterMarker> clusterManager;

    private GoogleMap googleMap;
    private Context context;
    /**
     * Built once from vehicleMap in the constructor; later changes to vehicleMap do not reach this
     * list.
     */
    private List<ClusterMarker> clusterItems = new ArrayList<>();
    private LinkedHashMap<Marker, AllVehiclesInHashModel> vehicleMap;

    public VehicleClusterMarkers(Context context, GoogleMap googleMap, LinkedHashMap<Marker, AllVehiclesInHashModel> vehicleMap) {
        this.context = context;
        this.googleMap = googleMap;
        this.vehicleMap = vehicleMap;

        buildClusterItems();
    }

    /**
     * Each item uses the vehicle's last location as its position and direction. A selected vehicle
     * gets the icon from AppUtils.getVehicleMarker and any other vehicle the one from
     * getVehicleIcon, both chosen by the vehicle's status.
     */
    private void buildClusterItems() {

        for (Map.Entry<Marker, AllVehiclesInHashModel> entry : vehicleMap.entrySet()) {

            AllVehiclesInHashModel vehicle = entry.getValue();
            AllVehiclesInHashModel.AllVehicleModel.LastLocation lastLocation = vehicle.getVehicle().getLastLocation();

            LatLng position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

            ClusterMarker marker = new ClusterMarker(position,
                    vehicle.getVehicle().getLabel(), (float) vehicle.getVehicle().getLastLocation().getDirection(),
                    vehicle.isSelected() ? AppUtils.getVehicleMarker(lastLocation.getVehicleStatus()) : AppUtils.getVehicleIcon(lastLocation.getVehicleStatus()));

            clusterItems.add(marker);
        }

    }

    /**
     * Fits the camera to the bounds of all vehicles in the clicked cluster. Returning true marks
     * the click as handled, so the map's default marker click behaviour does not run.
     */
    @Override
    public boolean onClusterClick(Cluster<ClusterMarker> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        LatLngBounds bounds = builder.build();

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // Padding is a share of the screen width. For example, a 1080-pixel width with a factor of
        // 0.3 gives 324 pixels on each side.
        int padding = (int) (width * AppUtils2.getPaddingFactor(0.3, 0.25));

        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ClusterMarker> cluster) {

    }

    /**
     * Only the cluster click listener is registered in setupClusterManager, so this item click
     * handler is not attached by that method.
     */
    @Override
    public boolean onClusterItemClick(ClusterMarker item) {
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(ClusterMarker item) {
    }

    /**
     * Needs setupClusterManager to have run first, since clusterManager is created there.
     */
    public void addClusterItems() {
        for (ClusterMarker item : clusterItems) {
            clusterManager.addItem(item);
        }
    }

    /**
     * Takes every item off the cluster manager and clusters again, so the cluster markers leave the
     * map.
     */
    public void clear() {
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
    }

    /**
     * Must run after the map is ready. The renderer is set and onCameraIdle is called after the
     * items are added, so the first clustering is drawn with the vehicle icons.
     */
    public void setupClusterManager() {

        clusterManager = new ClusterManager<>(context, googleMap);

        // GoogleMap keeps a single camera-idle listener, so a later setOnCameraIdleListener call
        // on this map would stop re-clustering on camera moves.
        googleMap.setOnCameraIdleListener(clusterManager);

        clusterManager.addItems(clusterItems);

        clusterManager.cluster();

        VehicleClusterRenderer clusterRenderer = new VehicleClusterRenderer(context, googleMap, clusterManager);

        clusterManager.setRenderer(clusterRenderer);

        clusterManager.onCameraIdle();

        clusterManager.setOnClusterClickListener(this);
    }

    /**
     * An inner class, so it shares the outer context and vehicleMap.
     */
    public class VehicleClusterRenderer extends DefaultClusterRenderer<ClusterMarker> {

        private final IconGenerator iconGenerator = new IconGenerator(context);

        public VehicleClusterRenderer(Context context, GoogleMap map, ClusterManager<ClusterMarker> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ClusterMarker> cluster, MarkerOptions markerOptions) {

            Drawable circle = context.getResources().getDrawable(R.drawable.ic_cluster_circle);
            iconGenerator.setBackground(circle);
            iconGenerator.setTextAppearance(context, R.style.clusterText);
            // A count under 10 gets more left padding than a two-digit count: 7 uses 40 and 12
            // uses 30.
            iconGenerator.setContentPadding(cluster.getSize() < 10 ? 40 : 30, 20, 0, 0);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
        }

        /**
         * Any group of two or more vehicles is drawn as a cluster, and a single vehicle is drawn
         * as its own marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }


        /**
         * Each vehicle marker uses the item's own icon and is anchored at its centre, so rotating
         * it keeps it over the position.
         */
        @Override
        protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {

            markerOptions.icon(item.getIcon());
            markerOptions.rotation(item.getZIndex());
            markerOptions.anchor(0.5f, 0.5f);

            LogUtils.error("onClusterItemRendered", "%%%%%%%%% " + item.getPosition());
        }

        /**
         * Called after each single vehicle marker is placed on the map, and ends by passing the
         * marker to the default handling.
         */
        @Override
        protected void onClusterItemRendered(ClusterMarker clusterItem, Marker marker) {
            for (Iterator<Map.Entry<Marker, AllVehiclesInHashModel>> it = vehicleMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Marker, AllVehiclesInHashModel> entry = it.next();
                AllVehiclesInHashModel vehicle = entry.getValue();

                double lat = marker.getPosition().latitude;
                double vehicleLat = vehicle.getVehicle().getLastLocation().getLatitude();
            }

            LatLng markerPosition = marker.getPosition();

            ArrayList<AllVehiclesInHashModel> copy = new ArrayList<>(vehicleMap.values());

            for (AllVehiclesInHashModel model : copy) {
            }

            super.onClusterItemRendered(clusterItem, marker);
        }
    }

}
