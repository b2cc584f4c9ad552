// Stand-in for the Maps SDK's GoogleMap (the real SDK does not run on this host). It draws nothing: it
// keeps the markers, circles, polylines, camera, map type and my-location switch the app sets, and calls
// the app's listeners. A test plays the user's taps with clickMarker and clickMap; the open info window's
// view is put in the SupportMapFragment's view, where a tap on it reaches the info-window click listener.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnCircleClickListener { void onCircleClick(Circle circle); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();

    private final Context context;
    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoor = true, traffic, myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(Context context, SupportMapFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public boolean isIndoorEnabled() { return indoor; }
    public void setIndoorEnabled(boolean on) { indoor = on; }
    public boolean isTrafficEnabled() { return traffic; }
    public void setTrafficEnabled(boolean on) { traffic = on; }
    public int getMapType() { return mapType; }
    public void setMapType(int type) { mapType = type; }

    public boolean isMyLocationEnabled() { return myLocation; }

    public void setMyLocationEnabled(boolean on) {
        if (on && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocation = on;
    }

    /** The my-location dot: the newest fix the platform's LocationManager knows, while the layer is on. */
    @SuppressWarnings("MissingPermission")
    public Location getMyLocation() {
        if (!myLocation) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    /**
     * The listener is dropped in this stub, so circle taps never reach the app, unlike the Maps
     * SDK, which calls it for clickable circles.
     */
    public void setOnCircleClickListener(OnCircleClickListener l) {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Called by Marker, Circle and Polyline remove(). */
    public void remove(Object shape) {
        if (shape == infoWindowMarker) hideInfoWindow(infoWindowMarker);
        markers.remove(shape);
        circles.remove(shape);
        polylines.remove(shape);
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() { return camera; }
    /**
     * The camera jumps at once here; the Maps SDK animates over time.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
            return;
        }
        LatLngBounds b = update.bounds;
        double lngSpan = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
        double latSpan = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-6);
        double zoom = Math.min(log2((width() - 2.0 * update.padding) * 360 / 256 / lngSpan),
                log2((height() - 2.0 * update.padding) * 360 / 256 / latSpan));
        camera = new CameraPosition(b.getCenter(), (float) Math.max(2, Math.min(21, zoom)));
    }

    public Projection getProjection() { return new Projection(camera, width(), height()); }

    /** The user taps a marker: the app's listener, then (unless it consumed the tap) centre and info window. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        marker.showInfoWindow();
    }

    /** The user taps the map away from any marker. */
    public void clickMap(LatLng latLng) {
        hideInfoWindow(infoWindowMarker);
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void showInfoWindow(Marker marker) {
        hideInfoWindow(infoWindowMarker);
        infoWindowMarker = marker;
        // With no adapter this stub shows nothing, while the Maps SDK shows a default window with
        // title and snippet; the adapter's view is also added as a live view, where the SDK
        // renders it as a static image.
        if (infoWindowAdapter == null || !(fragment.getView() instanceof ViewGroup)) return;
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        if (view == null) return;
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        infoWindowView = view;
        ((ViewGroup) fragment.getView()).addView(view);
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == null || marker != infoWindowMarker) return;
        if (infoWindowView != null && fragment.getView() instanceof ViewGroup) ((ViewGroup) fragment.getView()).removeView(infoWindowView);
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown(Marker marker) { return marker != null && marker == infoWindowMarker; }

    private int width() {
        View v = fragment.getView();
        // Before layout this stub assumes 1080 by 1920, whereas the Maps SDK throws
        // IllegalStateException for a bounds update on a map with no size.
        return v != null && v.getWidth() > 0 ? v.getWidth() : 1080;
    }

    private int height() {
        View v = fragment.getView();
        return v != null && v.getHeight() > 0 ? v.getHeight() : 1920;
    }

    private static double log2(double x) { return Math.log(x) / Math.log(2); }
}
