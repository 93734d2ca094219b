package com.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * type is fixed at construction. position and route start null and change only through their
 * setters.
 */
public class MapMarker {

    private int type;
    private LatLng position;
    private RouteModel route;

    public MapMarker(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public LatLng getPosition() {
        return position;
    }

    public RouteModel getRoute() {
        return route;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRoute(RouteModel routeModel) {
        this.route = routeModel;
    }

}
