// Stand-in for the Maps SDK's Marker: a point on the GoogleMap stand-in with its icon, title and tag.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Object tag;
    private boolean visible = true;

    /**
     * The options' anchor is not copied, while the SDK draws the icon at that anchor.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void showInfoWindow() { map.showInfoWindow(this); }
    public void hideInfoWindow() { map.hideInfoWindow(this); }
    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }
    public void remove() { map.remove(this); }
}
