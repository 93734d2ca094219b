/*
 * Replays one vehicle's recorded movement for a chosen time window on a Google map. The date and
 * time dialogs build the from/to query strings, and Go clears the map and fetches records through
 * ApiClient; the records are reversed, thinned into routePoints, drawn as a polyline, and a car
 * marker is set on the first point. Playback alternates two Handler frame loops: animateSegment
 * slides the marker along one leg, animateRouteStep then starts animateTurn to rotate the icon
 * toward the next leg, and that calls playNextLeg, until the last point is reached. segmentIndex
 * and paused are shared by these loops and the buttons, and setting paused stops any running loop
 * at its next frame. The map arrives asynchronously, so googleMap and the style controller exist
 * only after onMapReady.
 */
package com.zalnevan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.ApiClient;
import app.data.PreferenceStore;
import app.data.ResponseCallback;
import app.data.map.MapStyleController;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.models.ListOfVehiclesModel;
import com.models.MapPoint;
import com.models.VehicleStatusRecord;
import com.saferoad.business.R;
import com.utilities.AppUtils;
import com.utilities.DateTimeUtils;
import com.utilities.ToastUtils;
import com.views.LoadingDialog;
import com.views.TextViewRegular;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Receives style choices from the style dialog, the map-ready callback, and clicks from every view
 * wired in bindClickListeners, which onClick tells apart by view id.
 */
public class HistoricalRouteFragment extends Fragment implements HostFragment.MapStyleListener, OnMapReadyCallback, View.OnClickListener {

    public static HistoricalRouteFragment instance = null;

    /**
     * Both are captured in onCreate and stay null until then.
     */
    private Context context;
    private FragmentActivity activity;

    private FloatingActionButton mapStylingFab, changeMapTypeFab;
    private ImageView firstLocationImage, playImage, pauseImage, lastLocationImage;
    private TextViewRegular dateFromText, dateToText, goText;
    private LinearLayout dateFromLayout, dateToLayout;

    private MapStyleController mapStyleHelper;
    /**
     * Assigned only in onMapReady. onPause may come first and checks it; the other paths assume
     * the map is ready.
     */
    private GoogleMap googleMap;
    private Marker carMarker;

    private MapView mapView;
    private Bitmap carBitmap;
    private Date fromDate;
    /**
     * Lengths of one leg's slide and one turn. Both loops post a frame every 16 ms, so a 1800 ms
     * leg takes about 113 frames.
     */
    private int legDurationMs = 1800, turnDurationMs = 300;
    /**
     * Index of the route point that the current or next leg starts from; animateRouteStep advances
     * it, and showFirstLocation and showLastLocation set it to 0 or to the last index.
     */
    private int segmentIndex = 0;
    /**
     * When true, each frame loop removes itself on its next frame. It starts false, which is what
     * lets the first Play take the leg 0 to 1 branch in onClick.
     */
    private boolean paused = false;
    /**
     * The two query strings join date and time with "%20", while the labels join them with "-".
     */
    private String vehicleId, fromQuery, toQuery;
    /**
     * Thinned points from toMapPoints. It is null until the first successful fetch and an empty
     * list when a fetch returns no records.
     */
    private List<MapPoint> routePoints;
    private ListOfVehiclesModel.VehicleModel vehicleModel;
    private MapPoint startPoint;
    /**
     * Reassigned by reverseRecords; fetchHistory reads only its size.
     */
    private ArrayList<VehicleStatusRecord> pointsList;
    private TextView vehicleNameText, dateTimeText;

    /**
     * The argument key must match the one read back in onCreate. instance always points at the most
     * recently created fragment.
     */
    public static HistoricalRouteFragment newInstance(String vehicleId) {
        instance = new HistoricalRouteFragment();
        Bundle arg = new Bundle();
        arg.putString("vehicle_id_args", vehicleId);
        instance.setArguments(arg);
        return instance;
    }

    /**
     * Starts the leg from segmentIndex to the point after it. With 5 points, index 3 plays leg 3
     * to 4, while index 4 starts nothing and leaves the state unchanged.
     */
    private void playNextLeg() {
        if(segmentIndex < routePoints.size()-1) {
            animateSegment(carMarker, routePoints.get(segmentIndex), routePoints.get(segmentIndex+1), legDurationMs);
        }
    }

    /**
     * Runs when a leg ends. The pre-increment moves the index to the point just reached; if
     * another point follows, the icon turns from the bearing of the finished leg (a to b) to that
     * of the next (b to c). With 4 points, after leg 0 to 1 the index becomes 1 and a turn starts;
     * after leg 2 to 3 it becomes 3, which is not below 3, so playback ends.
     */
    private void animateRouteStep() {
        if (++segmentIndex < routePoints.size()-1) {
            MapPoint a = routePoints.get(segmentIndex-1);
            MapPoint b = routePoints.get(segmentIndex);
            MapPoint c = routePoints.get(segmentIndex+1);

            // bearingBetween returns radians but Matrix.postRotate takes degrees, so both bearings
            // land in -180 to 180.
            float startBearing = (float)(bearingBetween(a, b) * 180 / Math.PI);
            float endBearing   = (float)(bearingBetween(b, c) * 180 / Math.PI);

            animateTurn(carMarker, startBearing, endBearing, turnDurationMs);
        }
        else {
            // Rewinding to 0 makes the next Play run leg 0 to 1, and on its first frame the marker
            // jumps back to the first point.
            paused = true;
            segmentIndex = 0;
            togglePlayPauseIcons();
        }
    }

    /**
     * The controller is built in onMapReady, so before that this button does nothing.
     */
    private void showMapStylePicker() {
        if (mapStyleHelper != null)
            mapStyleHelper.showStyleDialog();
    }

    /**
     * Only the map marker is removed; the field keeps the old reference until addCarMarker
     * replaces it.
     */
    private void removeCarMarker() {
        if (carMarker != null)
            carMarker.remove();
    }

    private void toggleMapType() {
        // Switches only between normal and satellite; any other map type goes to normal.
        googleMap.setMapType(googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Sets the default window, from the same clock time one day earlier to now, into both labels
     * and both query strings.
     */
    private void initDateRange() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, and the same 1-based month is what the picker paths pass to
        // formatDate.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int yesterdayDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        int fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        // On the first of a month yesterdayDay is 0, so fromDay is not lowered and the from date
        // keeps today's date.
        if(yesterdayDay != 0) fromDay -= 1;
        fromQuery =  AppUtils.formatDate(year, month, fromDay) + "%20" + DateTimeUtils.formatTime(hour, min);
        toQuery = AppUtils.formatDate(year, month, day) + "%20" + DateTimeUtils.formatTime(hour, min);
        dateFromText.setText(AppUtils.formatDate(year, month, fromDay) + "-" + DateTimeUtils.formatTime(hour, min));
        dateToText.setText(AppUtils.formatDate(year, month, day) + "-" + DateTimeUtils.formatTime(hour, min));
        // fromDate is the to-picker's minimum date; set to now here, the to-picker allows only
        // today until a from date is picked.
        fromDate = new Date(System.currentTimeMillis());
    }

    /**
     * Needs at least two points. Setting paused stops any running loop at its next frame, and the
     * marker is rebuilt at the first point; the play and pause icons are not changed here.
     */
    private void showFirstLocation() {
        if(routePoints != null && routePoints.size()>1) {
            removeCarMarker();
            segmentIndex = 0;
            paused = true;
            addCarMarker(routePoints.get(0));
            focusOnPoint(routePoints.get(segmentIndex));
        }
    }

    private void showLastLocation() {
        if(routePoints != null && routePoints.size()>1) {
            removeCarMarker();
            paused = true;
            // From the last index, a later Play resumes through playNextLeg, which finds no next
            // point and starts no leg.
            segmentIndex = routePoints.size()-1;
            addCarMarker(routePoints.get(segmentIndex));
            focusOnPoint(routePoints.get(segmentIndex));
        }
    }

    /**
     * Needs googleMap, so it runs from onMapReady; the style id saved in PreferenceStore under
     * "map_style_id" is applied at once.
     */
    private void initMapStyle() {
        mapStyleHelper = new MapStyleController(activity, googleMap);
        mapStyleHelper.setFragment(this);
        mapStyleHelper.setMapStyle(PreferenceStore.getInstance().getInt("map_style_id"));
    }

    /**
     * Shows play while paused and pause while playing. It does nothing with fewer than two route
     * points.
     */
    private void togglePlayPauseIcons() {
        if(routePoints == null || routePoints.size()<=1) return;
        if(!paused) {
            playImage.setVisibility(View.INVISIBLE);
            pauseImage.setVisibility(View.VISIBLE);
        }
        else {
            playImage.setVisibility(View.VISIBLE);
            pauseImage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Opens on today, limited to dates between fromDate and now; choosing a date chains to the
     * time dialog, and toQuery changes only once a time is chosen.
     */
    private void showToDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // DatePicker months are 0-based; onToDatePicked adds one before passing the month on.
        DatePickerDialog dateDialog = new DatePickerDialog(activity, R.style.TimePickerTheme, (view, year1, monthOfYear, dayOfMonth) -> onToDatePicked(view, year1, monthOfYear, dayOfMonth), year, month, day);
        dateDialog.setTitle(getString(R.string.select_date_to));
        dateDialog.getDatePicker().setCalendarViewShown(false);
        dateDialog.getDatePicker().setMaxDate(new Date().getTime());
        dateDialog.getDatePicker().setMinDate(fromDate.getTime());
        dateDialog.show();
    }

    /**
     * Opens at the current time in 12-hour mode, and the lambda carries the already chosen date
     * through to onToTimePicked.
     */
    private void showToTimePicker(int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), R.style.TimePickerTheme, (view, hourOfDay, minute1) -> onToTimePicked(year, month, day, view, hourOfDay, minute1), hour, minute, false);
        timeDialog.setTitle(getString(R.string.select_time_to));
        timeDialog.show();
    }

    /**
     * Moves without animation at zoom 18; animateSegment calls it on every frame so the camera
     * follows the marker.
     */
    private void moveCameraTo(LatLng point) {
        if(point != null)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 18f));
    }

    /**
     * A null point or title falls back to icon key "0" and position 0,0. The flat marker with a
     * centred anchor lies on the map and turns about its middle when the rotated bitmaps are
     * applied.
     */
    private void addCarMarker(MapPoint mapPoint) {
        BitmapDescriptor icon = AppUtils.getVehicleIcon(mapPoint != null && mapPoint.getTitle() != null ? mapPoint.getTitle() : "0");
        carMarker = googleMap.addMarker(new MarkerOptions().position(mapPoint != null && mapPoint.getLatLng() != null ? mapPoint.getLatLng() : new LatLng(0.0, 0.0)));
        carMarker.setIcon(icon);
        carMarker.setFlat(true);
        carMarker.setAnchor(0.5f, 0.5f);
    }

    /**
     * After a 100 ms delay, shows the vehicle's last known location from vehicleModel; nothing is
     * drawn when vehicleModel is null.
     */
    private void showInitialVehicle() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(vehicleModel != null) {
                    // Only here is the record time passed through DateTimeUtils.convertDateTime;
                    // toMapPoints stores the raw record time.
                    startPoint = new MapPoint(vehicleModel.getLastLocation().getLatitude(), vehicleModel.getLastLocation().getLongitude(), vehicleModel.getLastLocation().getVehicleStatus(),
                            vehicleModel.getLastLocation().getSpeed(), DateTimeUtils.convertDateTime(vehicleModel.getLastLocation().getRecordDateTime()));
                    addCarMarker(startPoint);
                    focusOnPoint(startPoint);
                }
            }
        }, 100);
    }

    /**
     * Sets the icon once, rotated to this leg's bearing, then moves the marker linearly from start
     * to end over durationMs with the camera following. At 900 ms of an 1800 ms leg, v is 0.5 and
     * the marker is halfway. Once v reaches 1 the loop hands over to animateRouteStep.
     */
    private void animateSegment(final Marker carMarker, final MapPoint start, final MapPoint end, final long durationMs) {
        try {
            final Handler handler      = new Handler();
            final long    startTime    = SystemClock.uptimeMillis();
            final Interpolator latInterp = new LinearInterpolator();
            float initialBearing       = (float)(bearingBetween(start,end) * 180 / Math.PI);

            final Matrix matrix = new Matrix();
            matrix.postRotate(initialBearing);

            // If getActivity() returns null, requireNonNull throws, the catch below logs it and this leg
            // never starts.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The icon resource is picked by the start point's title; if decoding returns
                    // null, car_0 is used so carBitmap is always set for the turn that follows.
                    Bitmap newVehicleBitmap = BitmapFactory.decodeResource(getResources(), AppUtils.getVehicleIconResId(start.getTitle()));
                    if(newVehicleBitmap != null) {
                        carBitmap = newVehicleBitmap;
                    } else {
                        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_0);
                    }
                    // createBitmap with the matrix makes a rotated copy, and filtering is on to
                    // smooth the edges.
                    carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(carBitmap, 0, 0, carBitmap.getWidth(), carBitmap.getHeight(), matrix, true)));

                }
            });

            // The first frame is posted rather than run inline, so it follows the icon work queued
            // above on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long    elapsed = SystemClock.uptimeMillis() - startTime;
                    float   t       = (float)elapsed / durationMs;
                    float   v = latInterp.getInterpolation(t);

                    double lat = (end.getLatitude() - start.getLatitude()) * v + start.getLatitude();
                    double dLng= end.getLongitude() - start.getLongitude();
                    // take the shorter way across the antimeridian
                    if (Math.abs(dLng) > 180) dLng -= Math.signum(dLng) * 360;
                    double lng = dLng * v + start.getLongitude();

                    LatLng newPos = new LatLng(lat, lng);
                    carMarker.setPosition(newPos);
                    moveCameraTo(newPos);

                    // The position is set before this check, so the frame that sees the pause
                    // still draws. segmentIndex is left on this leg, so Play restarts the same leg
                    // from its start point.
                    if(paused) {
                        handler.removeCallbacks(this); return;
                    }
                    // A 16 ms delay gives about 60 frames a second.
                    if (v < 1f) handler.postDelayed(this, 16);
                    else              animateRouteStep();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rotates the icon linearly from fromBearing to toBearing over durationMs, then starts the
     * next leg. Example: from 10 to 40 degrees over 300 ms, at 150 ms the icon stands at 25
     * degrees.
     */
    private void animateTurn(final Marker carMarker, final float fromBearing, final float toBearing, final long durationMs) {
        try {
            final Handler handler   = new Handler();
            final long    startTime = SystemClock.uptimeMillis();
            final Interpolator bearInterp = new LinearInterpolator();
            float delta = toBearing - fromBearing;
            Matrix matrix = new Matrix();
            matrix.postRotate(fromBearing);
            // Falls back to car_0 when no bitmap is loaded, so createBitmap always gets a source.
            if(carBitmap == null) {
                carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_0);
            }
            // The first frame is drawn at once at the start bearing, before the loop begins.
            carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(carBitmap, 0, 0, carBitmap.getWidth(), carBitmap.getHeight(), matrix, true)));

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long    elapsed   = SystemClock.uptimeMillis() - startTime;
                    float   t         = (float)elapsed / durationMs;
                    float   interp    = bearInterp.getInterpolation(t);
                    Matrix matrixUpdated = new Matrix();
                    matrixUpdated.postRotate(fromBearing + delta * interp);
                    if(carBitmap == null) {
                        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_0);
                    }
                    carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(carBitmap, 0, 0, carBitmap.getWidth(), carBitmap.getHeight(), matrixUpdated, true)));
                    // segmentIndex was advanced before the turn, so a Play after pausing here
                    // plays the leg starting from the point just reached.
                    if(paused) {
                        handler.removeCallbacks(this); return;
                    }
                    if (interp < 1f) handler.postDelayed(this, 16);
                    else            playNextLeg();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one 9 px line through all route points in order; fetchHistory calls it only with
     * points present, and the next Go's googleMap.clear removes it.
     */
    private void drawRoute() {
        PolylineOptions line = new PolylineOptions();
        line.addAll(toLatLngs(routePoints));
        line.width(9);
        line.color(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        googleMap.addPolyline(line);
    }

    /**
     * Limited to today or earlier with no minimum; the chosen date also becomes fromDate, which
     * bounds the to-picker.
     */
    private void showFromDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(activity, R.style.TimePickerTheme, (view, year1, monthOfYear, dayOfMonth) -> onFromDatePicked(view, year1, monthOfYear, dayOfMonth), year, month, day);
        dateDialog.setTitle(getString(R.string.select_date_from));
        dateDialog.getDatePicker().setMaxDate(new Date().getTime());
        dateDialog.show();
    }

    /**
     * Opens at the current time in 12-hour mode; the chosen time becomes the from half of the
     * query.
     */
    private void showFromTimePicker(int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), R.style.TimePickerTheme, (view, hourOfDay, minute1) -> onFromTimePicked(year, month, day, view, hourOfDay, minute1), hour, minute, false);
        timeDialog.setTitle(getString(R.string.select_time_from));
        timeDialog.show();
    }

    // initial bearing from p1 to p2, in radians
    private double bearingBetween(MapPoint p1, MapPoint p2) {
        double rLat1 = p1.getLatitude() * Math.PI / 180;
        double rLat2 = p2.getLatitude() * Math.PI / 180;
        double dLon  = (p2.getLongitude() - p1.getLongitude()) * Math.PI / 180;
        double y = Math.sin(dLon) * Math.cos(rLat2);
        double x = Math.cos(rLat1)*Math.sin(rLat2) -
                Math.sin(rLat1)*Math.cos(rLat2)*Math.cos(dLon);
        return Math.atan2(y, x);
    }

    // reverses the array in place as well
    private ArrayList<VehicleStatusRecord> reverseRecords(VehicleStatusRecord[] records) {
        pointsList = new ArrayList<>();
        Collections.reverse(Arrays.asList(records));
        Collections.addAll(pointsList, records);
        return pointsList;
    }

    // keeps moving records and only the first of each run of stationary ones
    private ArrayList<MapPoint> toMapPoints(VehicleStatusRecord[] records) {
        ArrayList<MapPoint> points = new ArrayList<>();
        boolean lastRecordIsWaiting = false;
        for (VehicleStatusRecord record :
                records) {
            // A record is kept unless the previous kept or skipped record was stationary and this
            // one is stationary too. Speeds 5, 0, 0, 0, 7 keep 5, the first 0 and 7, and a leading
            // 0 is kept because the flag starts false.
            if(!lastRecordIsWaiting || record.getSpeed() != 0) {
                points.add(new MapPoint(record.getLatitude(), record.getLongitude(), record.getVehicleStatus(), record.getSpeed(), record.getRecordDateTime()));
                if(record.getSpeed() != 0) {
                    lastRecordIsWaiting = false;
                } else {
                    lastRecordIsWaiting = true;
                }
            } else {
                lastRecordIsWaiting = true;
            }
        }
        return points;
    }
    /**
     * Makes one LatLng per point, in the same order, for the polyline.
     */
    private List<LatLng> toLatLngs(List<MapPoint> points) {
        List<LatLng> polylineCoords = new ArrayList<>();
        for (MapPoint point :
                points) {
            polylineCoords.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        return polylineCoords;
    }
    /**
     * Shows the loading dialog and requests records for vehicleId between fromQuery and toQuery. A
     * failure only dismisses the dialog, so the map stays as Go cleared it.
     */
    private void fetchHistory() {
        LoadingDialog.show(activity);
        ApiClient.getHistoricalRoute(vehicleId, fromQuery, toQuery, new ResponseCallback() {
            @Override
            public void onFailure(int code, String throwable) {
                LoadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int code, Object response) {
                LoadingDialog.dismiss();
                Log.d("RESSPONSEEEE", response.toString());
                // The callback delivers the records as an array, and the cast relies on that.
                VehicleStatusRecord[] statusRecord = (VehicleStatusRecord[]) response;
                pointsList = reverseRecords(statusRecord);
                if(pointsList.size() > 0) {
                    // statusRecord was reversed in place by the line above, so the points follow
                    // the reversed order.
                    routePoints = toMapPoints(statusRecord);
                    // Uses vehicleModel, which onMapReady loads; the time shown is the vehicle's
                    // last location time, not the chosen window.
                    vehicleNameText.setText(vehicleModel.getLabel());
                    dateTimeText.setText(DateTimeUtils.formatDateTime(vehicleModel.getLastLocation().getRecordDateTime()));
                } else {
                    routePoints = new ArrayList<>();
                    ToastUtils.showToast(activity, getString(R.string.no_available_data));
                    // With no data the route stays an empty list and the vehicle's last known
                    // location is shown instead.
                    showInitialVehicle();
                }
                if(routePoints != null && routePoints.size() > 0) {
                    focusOnPoint(routePoints.get(0));
                    drawRoute();
                    // Go set paused, so after loading the marker waits on the first point until
                    // Play is pressed; with a single point Play starts no leg.
                    segmentIndex = 0;
                    addCarMarker(routePoints.get(0));
                    Log.d("LLLLLLL", routePoints.toString());
                }
            }
        });
    }

    /**
     * Every listener is this fragment, and onClick tells the views apart by id.
     */
    private void bindClickListeners() {
        mapStylingFab.setOnClickListener(this);
        changeMapTypeFab.setOnClickListener(this);
        firstLocationImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        lastLocationImage.setOnClickListener(this);
        dateFromLayout.setOnClickListener(this);
        dateToLayout.setOnClickListener(this);
        goText.setOnClickListener(this);
    }

    private void bindViews(View view) {
        mapStylingFab = view.findViewById(R.id.mapStylingFab);
        changeMapTypeFab = view.findViewById(R.id.changeMapTypeFab);
        mapView = view.findViewById(R.id.mapView);
        // Decoded here so animateTurn has a bitmap even before any leg loads a vehicle-specific
        // one.
        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_0);
        firstLocationImage = view.findViewById(R.id.firstLocationImageView);
        playImage = view.findViewById(R.id.playImageView);
        pauseImage = view.findViewById(R.id.pauseImageView);
        lastLocationImage = view.findViewById(R.id.lastLocationImageView);
        dateFromLayout = view.findViewById(R.id.dateFromLayout);
        dateToLayout = view.findViewById(R.id.dateToLayout);
        dateFromText = view.findViewById(R.id.dateFromTextView);
        dateToText = view.findViewById(R.id.dateToTextView);
        goText = view.findViewById(R.id.goTextView);
        vehicleNameText = view.findViewById(R.id.display_name_his);
        dateTimeText = view.findViewById(R.id.date_time_his);
        // For Arabic both jump icons are turned 180 degrees so they point the other way.
        if(AppUtils.isArabic()) {
            firstLocationImage.setRotation(180);
            lastLocationImage.setRotation(180);
        }
    }

    /**
     * fromDate is set to midnight of the chosen day from the 0-based month, while the time dialog
     * gets the 1-based month. fromDate changes even if the time dialog is then dismissed.
     */
    private void onFromDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        fromDate = new Date(DateTimeUtils.toMillis(year, monthOfYear, dayOfMonth, 0, 0));
        showFromTimePicker(year, monthOfYear + 1, dayOfMonth);
    }

    /**
     * monthOfYear is already 1-based here; the label and the query hold the same date and time.
     */
    private void onFromTimePicked(int year, int monthOfYear, int dayOfMonth, TimePicker view, int hourOfDay, int minute) {
        fromQuery = AppUtils.formatDate(year, monthOfYear, dayOfMonth) + "%20" + DateTimeUtils.formatTime(hourOfDay, minute);
        dateFromText.setText(AppUtils.formatDate(year, monthOfYear, dayOfMonth) + "-" + DateTimeUtils.formatTime(hourOfDay, minute));
    }

    /**
     * Nothing is stored yet; if the time dialog is dismissed, the previous toQuery stays in force.
     */
    private void onToDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        showToTimePicker(year, monthOfYear + 1, dayOfMonth);
    }

    private void onToTimePicked(int year, int monthOfYear, int dayOfMonth, TimePicker view, int hourOfDay, int minute) {
        toQuery = AppUtils.formatDate(year, monthOfYear, dayOfMonth) + "%20" + DateTimeUtils.formatTime(hourOfDay, minute);
        dateToText.setText(AppUtils.formatDate(year, monthOfYear, dayOfMonth) + "-" + DateTimeUtils.formatTime(hourOfDay, minute));
    }

    /**
     * Animates to the point at zoom 18, facing north with a 30 degree tilt; a null point is
     * ignored.
     */
    private void focusOnPoint(MapPoint mapPoint) {
        if (mapPoint != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(mapPoint.getLatLng());
            builder.zoom(18);
            builder.bearing(0);
            builder.tilt(30);
            CameraPosition cameraPosition = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * MapView needs each lifecycle call passed to it by hand, here and in the other overrides
     * below.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (googleMap != null) googleMap.setLocationSource(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onMapStyleSelected(int styleId) {
        if (mapStyleHelper != null) {
            mapStyleHelper.setMapStyle(styleId);
            PreferenceStore.getInstance().putBoolean(true, "is_map_style_changed");
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        initMapStyle();
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        vehicleModel = PreferenceStore.getInstance().getVehicleModel("vehicle_model_args");
        showInitialVehicle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            vehicleId = bundle.getString("vehicle_id_args");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mapStylingFab:
                showMapStylePicker();
                break;
            case R.id.changeMapTypeFab:
                toggleMapType();
                break;
            case R.id.firstLocationImageView:
                showFirstLocation();
                break;
            case R.id.playImageView:
                // Paused is true after Go, after the route ends, after first or last, and after
                // Pause; resuming plays the leg that starts at segmentIndex.
                if(paused) {
                    paused = false;
                    if(DateTimeUtils.isNotEmpty(routePoints)) playNextLeg();
                } else if(routePoints != null && routePoints.size() > 1) {
                    paused = false;
                    animateSegment(carMarker, routePoints.get(0), routePoints.get(1), legDurationMs);
                }
                togglePlayPauseIcons();
                break;
            case R.id.pauseImageView:
                paused = true;
                togglePlayPauseIcons();
                break;
            case R.id.lastLocationImageView:
                showLastLocation();
                break;
            case R.id.dateFromLayout:
                // Playback is stopped before a dialog opens, so a running loop ends on its next
                // frame.
                paused = true;
                togglePlayPauseIcons();
                showFromDatePicker();
                break;
            case R.id.dateToLayout:
                paused = true;
                togglePlayPauseIcons();
                showToDatePicker();
                break;
            case R.id.goTextView:
                paused = true;
                togglePlayPauseIcons();
                // Removes the polyline and marker; carMarker still refers to the removed marker
                // until a successful fetch adds a new one.
                googleMap.clear();
                fetchHistory();
                break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_historical_route, container, false);
        bindViews(view);
        bindClickListeners();
        initDateRange();
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stops a playing route's frame loop at its next frame
        paused = true;
        // The MapView is destroyed after paused is set, so a pending frame stops rather than
        // continuing.
        mapView.onDestroy();
    }
}
