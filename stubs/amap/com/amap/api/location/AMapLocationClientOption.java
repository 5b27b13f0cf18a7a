// Stand-in for the AMap location SDK: the request options (kept, the fix comes from LocationManager).
package com.amap.api.location;

/**
 * Settings are only stored here and nothing reads them, while the SDK's client applies them.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long httpTimeOut = 30000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        return this;
    }

    public void setHttpTimeOut(long timeOut) {
        this.httpTimeOut = timeOut;
    }
}
