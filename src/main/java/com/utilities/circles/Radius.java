/*
 * Holds a radius value together with whether it counts pixels or meters.
 */
package com.utilities.circles;

public class Radius {

    public enum Unit {
        pixels, meters
    }

    public double radius;
    public Unit unit;

    public Radius(double radius, Unit unit) {
        this.radius = radius;
        this.unit = unit;
    }
}
