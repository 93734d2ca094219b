/*
 * Lets the user drop circles on a Google map by tap or long press, and turns marker drags into
 * circle events for a listener. The constructor stores the styling and radius settings, registers
 * this object as the map's marker-drag listener and as either its click or long-click listener,
 * and can place a first circle at once. addCircle converts the configured radius to meters and
 * builds a RadiusCircle from the stored settings. Each drag callback runs findChange, which asks
 * the circles in list order which one owns the marker and what changed, then routes that kind to a
 * listener method. The circles list is the state shared between adding and drag handling.
 */
package com.utilities.circles;

import android.graphics.Color;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds resizable, movable radius circles to a map and reports their changes to a listener.
 * (min and max radius are passed on to each circle)
 */

public class CircleManager implements GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener {


    /**
     * When true, a plain tap adds a circle, the map is cleared first and the new circle goes to
     * the front of the list; when false, a long press adds it at the end.
     */
    private boolean insertFirst = false;

    /**
     * Initial values for the instance fields only; the constructor overwrites the stroke width and
     * both colors.
     */
    private static int defaultStrokeColor = Color.BLUE;
    private static int defaultFillColor = Color.BLACK;
    private static int defaultStrokeWidth = 1;


    /**
     * Order matters: findChange stops at the first circle that reports a change, so earlier
     * entries take precedence.
     */
    private List<RadiusCircle> circles = new ArrayList<>(1);

    private GoogleMap map;
    private int strokeColor = defaultStrokeColor, strokeWidth = defaultStrokeWidth, fillColor = defaultFillColor;
    /**
     * Read at each addCircle call and passed unchanged to the new RadiusCircle, so later changes
     * affect only circles added afterwards.
     */
    private int steps = 100, minRadius = -1, maxRadius = -1, zIndex = -1;
    private float fillOpacity, strokeOpacity, moveThreshold, dragThreshold;
    private Radius radius;
    private CircleListener listener;


    public CircleManager(GoogleMap map, boolean insertFirst, LatLng center, int strokeWidht, int fillColor, int strokeColor,
                         int maxRadius, int zIndex, float fillO, float strokeO, float dragThreshold,
                         float moveThreshold, Radius radius, CircleListener listener) {
        this.map = map;
        this.insertFirst = insertFirst;
        this.listener = listener;
        this.strokeWidth = strokeWidht;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.maxRadius = maxRadius;
        this.zIndex = zIndex;
        this.fillOpacity = fillO;
        this.strokeOpacity = strokeO;
        this.dragThreshold = dragThreshold;
        this.moveThreshold = moveThreshold;
        this.radius = radius;

        // The map holds one listener of each kind, so this replaces any marker-drag listener set
        // before.
        map.setOnMarkerDragListener(this);

        // Only one of the two gestures is wired, so the other never reaches addCircle.
        if (insertFirst)
            map.setOnMapClickListener(this);
        else
            map.setOnMapLongClickListener(this);

        // Runs last because addCircle reads the radius and listener assigned above and calls
        // onCircleAdded synchronously; a null center skips the initial circle.
        if (center != null) {
            addCircle(center);

        }
    }


    /**
     * Pairs a change kind with the circle that reported it; circle is null when the kind is none.
     */
    private class CircleEvent {
        RadiusCircle.ChangeKind change;
        RadiusCircle circle;
        public CircleEvent(RadiusCircle.ChangeKind change, RadiusCircle circle) {
            this.change = change;
            this.circle = circle;
        }
    }

    /**
     * With no circles, or none claiming the marker, the loop leaves kind as none and results null,
     * so the switches in the drag callbacks make no listener call.
     */
    private CircleEvent findChange(Marker event) {
        RadiusCircle.ChangeKind kind = RadiusCircle.ChangeKind.none;
        RadiusCircle results = null;
        for (RadiusCircle circle : circles) {
            kind = circle.onMarkerMoved(event);
            if (kind != RadiusCircle.ChangeKind.none) {
                results = circle;
                break;
            }
        }
        return new CircleEvent(kind, results);
    }



    private void addCircle(LatLng center) {

        // get radius
        double radius = 0;
        // A meters radius is used as is; a pixels radius depends on the current zoom.
        if (this.radius.unit == Radius.Unit.meters) {
            radius = this.radius.radius ;
        } else {
            // convert the pixel radius to meters at the center's screen position
            Point point = map.getProjection().toScreenLocation(center);
            // Moves the screen point right by the pixel radius, truncated to int, and maps it
            // back; e.g. 50.7 px from (200, 300) gives (250, 300), and the ground distance between
            // the two points becomes the radius, so the same pixel value gives a larger circle
            // when zoomed out.
            LatLng temp = map.getProjection().fromScreenLocation(new Point(point.x + (int) this.radius.radius, point.y));
            radius = GeoUtils.distanceMeters(center, temp);
        }

        // Only this branch calls map.clear() before building the circle.
        if (insertFirst) {
            map.clear();
            RadiusCircle actcircle =
                    new RadiusCircle(map, center, radius, strokeWidth, fillColor, strokeColor,
                            steps, minRadius, maxRadius, zIndex,
                            fillOpacity, strokeOpacity, dragThreshold, moveThreshold);
            // Index 0 makes the newest circle the first one findChange asks.
            circles.add(0, actcircle);
            // Fired only after the circle is in the list, so drags on it already reach this
            // manager.
            listener.onCircleAdded(actcircle);

        } else {
            RadiusCircle actcircle =
                    new RadiusCircle(map, center, radius, strokeWidth, fillColor, strokeColor,
                            steps, minRadius, maxRadius, zIndex,
                            fillOpacity, strokeOpacity, dragThreshold, moveThreshold);
            circles.add(actcircle);
            listener.onCircleAdded(actcircle);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

        addCircle(latLng);
    }

    @Override
    public void onMapClick(LatLng latLng) {

        addCircle(latLng);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        CircleEvent ret = findChange(marker);
        switch (ret.change) {
            // At drag start only the radius limits are reported; radiusChange and moved wait for
            // onMarkerDrag.
            case minRadius:
                listener.onMinRadius(ret.circle);
                break;
            case maxRadius:
                listener.onMaxRadius(ret.circle);
                break;
        }
    }

    /**
     * radiusChange maps to onRadiusChanged and moved to onCircleMoved. onMarkerDragEnd maps the same kinds to
     * onRadiusDragged and onCircleMoveEnded.
     */
    @Override
    public void onMarkerDrag(Marker marker) {
        CircleEvent ret = findChange(marker);
        switch (ret.change) {
            case minRadius:
                listener.onMinRadius(ret.circle);
                break;
            case maxRadius:
                listener.onMaxRadius(ret.circle);
                break;
            case radiusChange:
                listener.onRadiusChanged(ret.circle);
                break;
            case moved:
                listener.onCircleMoved(ret.circle);
                break;
        }
    }
    /**
     * Read only when a circle is built, so circles already on the map keep their step count.
     */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        CircleEvent ret = findChange(marker);
        switch (ret.change) {
            // Limit kinds are reported in all three drag phases, so the listener may receive them
            // several times for one gesture.
            case minRadius:
                listener.onMinRadius(ret.circle);
                break;
            case maxRadius:
                listener.onMaxRadius(ret.circle);
                break;
            case radiusChange:
                listener.onRadiusDragged(ret.circle);
                break;
            case moved:
                listener.onCircleMoveEnded(ret.circle);
                break;
        }
    }


    /**
     * Receives each circle event, always with the RadiusCircle the event concerns.
     */
    public interface CircleListener {
        void onCircleAdded(RadiusCircle current);

        void onRadiusDragged(RadiusCircle current);

        void onMaxRadius(RadiusCircle current);

        void onCircleMoved(RadiusCircle current);

        void onRadiusChanged(RadiusCircle current);

        void onCircleMoveEnded(RadiusCircle radiusCircle);

        void onMinRadius(RadiusCircle current);

    }


}
