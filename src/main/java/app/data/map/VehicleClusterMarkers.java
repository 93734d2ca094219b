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

import d.c.d.a.e.c_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one ClusterMarker per vehicle in vehicleMap when constructed. Later changes to the map
 * are not reflected in clusterItems.
 */
public class VehicleClusterMarkers implements c_2.c_3<ClusterMarker>, c_2.d_2<ClusterMarker>, c_2.f_2<ClusterMarker>, c_2.g_2<ClusterMarker> {

    private c_2<ClusterMarker> clusterManager;

    private GoogleMap googleMap;
    private Context context;
    private List<ClusterMarker> clusterItems = new ArrayList<>();
    private LinkedHashMap<Marker, AllVehiclesInHashModel> vehicleMap;

    public VehicleClusterMarkers(Context context, GoogleMap googleMap, LinkedHashMap<Marker, AllVehiclesInHashModel> vehicleMap) {
        this.context = context;
        this.googleMap = googleMap;
        this.vehicleMap = vehicleMap;

        buildClusterItems();
    }

    private void buildClusterItems() {

        // Every vehicle must have a last location, because a null one throws out of the
        // constructor.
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
     * Fits the camera around every item in the cluster.
     */
    @Override
    public boolean b(d.c.d.a.e.a<ClusterMarker> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (d.c.d.a.e.b item : cluster.b()) {
            builder.include(item.B());
        }

        LatLngBounds bounds = builder.build();

        // The overload with explicit width and height does not need the map view to have been laid
        // out.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

        // The padding is a fraction of the screen width. If the factor came out as 0.3, a 1080 px
        // wide screen would get 324 px.
        int padding = (int) (width * AppUtils2.getPaddingFactor(0.3, 0.25));

        // An exception here, for example padding too large for the given size, is printed, and the
        // camera stays where it is.
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            googleMap.d(cameraUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    @Override
    public void d(d.c.d.a.e.a<ClusterMarker> cluster) {

    }

    @Override
    public boolean a(ClusterMarker item) {
        return false;
    }

    @Override
    public void c(ClusterMarker item) {
    }

    /**
     * setupClusterManager must run first, because clusterManager is null until then.
     */
    public void addClusterItems() {
        for (ClusterMarker item : clusterItems) {
            clusterManager.j(item);
        }
    }

    public void setupClusterManager() {

        clusterManager = new c_2<>(context, googleMap);

        googleMap.p(clusterManager);

        clusterManager.c(clusterItems);

        clusterManager.d();

        VehicleClusterRenderer clusterRenderer = new VehicleClusterRenderer(context, googleMap, clusterManager);

        clusterManager.l(clusterRenderer);

        clusterManager.I0();

        clusterManager.k(this);
    }

    /**
     * Clusters are drawn as a circle with a number label. Single items keep their own vehicle
     * icon.
     */
    public class VehicleClusterRenderer extends d.c.d.a.e.e.b<ClusterMarker> {

        private final IconGenerator iconGenerator = new IconGenerator(context);

        public VehicleClusterRenderer(Context context, GoogleMap map, c_2<ClusterMarker> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void M(d.c.d.a.e.a<ClusterMarker> cluster, MarkerOptions markerOptions) {

            Drawable circle = context.getResources().getDrawable(R.drawable.ic_cluster_circle);
            iconGenerator.setBackground(circle);
            iconGenerator.setTextAppearance(context, R.style.clusterText);
            // The value shown as the label also sets the left padding: 40 px below 10 and 30 px
            // otherwise, so shorter labels sit further in.
            iconGenerator.setContentPadding(cluster.c() < 10 ? 40 : 30, 20, 0, 0);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.c()))));
        }

        @Override
        protected boolean R(d.c.d.a.e.a cluster) {
            return cluster.c() > 1;
        }


        @Override
        protected void L(ClusterMarker item, MarkerOptions markerOptions) {

            markerOptions.icon(item.b());
            markerOptions.W(item.a());
            markerOptions.E(0.5f, 0.5f);

            LogUtils.error("onClusterItemRendered", "%%%%%%%%% " + item.B());
        }

        @Override
        protected void N(ClusterMarker clusterItem, Marker marker) {
            for (Iterator<Map.Entry<Marker, AllVehiclesInHashModel>> it = vehicleMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Marker, AllVehiclesInHashModel> entry = it.next();
                AllVehiclesInHashModel vehicle = entry.getValue();

                double lat = marker.getPosition().c;
                double vehicleLat = vehicle.getVehicle().getLastLocation().getLatitude();
            }

            LatLng markerPosition = marker.getPosition();

            ArrayList<AllVehiclesInHashModel> copy = new ArrayList<>(vehicleMap.values());

            for (AllVehiclesInHashModel model : copy) {
            }

            super.N(clusterItem, marker);
        }
    }

}
