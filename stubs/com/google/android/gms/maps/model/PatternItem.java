// Stand-in for Google Play services' PatternItem: the element type of a stroke pattern list (named in maps-utils' signatures).
package com.google.android.gms.maps.model;

public class PatternItem {
}
