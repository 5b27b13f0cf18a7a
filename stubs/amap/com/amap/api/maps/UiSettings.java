// Stand-in for the AMap 3D map SDK's UiSettings: keeps the map control switches.
package com.amap.api.maps;

/**
 * Only stores the switches; AMap's UiSettings shows or hides the map controls.
 */
public class UiSettings {

    private boolean compassEnabled;
    private boolean zoomControlsEnabled = true;
    private int logoPosition;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
