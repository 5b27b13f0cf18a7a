/*
 * One shared instance, keyed by shipping note number. start replaces any loop already running for
 * that number with a Runnable that reports once and then reposts itself on a main-looper Handler.
 * Each report builds a one-shot AMapLocationClient, destroys it on its first callback, and sends a
 * successful fix with the logged-in user's current token. stop removes the Runnable from both the
 * map and the Handler queue. A fix that arrives after stop is dropped, because the listener checks
 * the map first.
 */
package com.fenvato.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvato.HBWLApplication;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the vehicle's position while a waybill is on the road: from start (at loading) to stop (at
 * unloading) of its shipping note it takes a fix every interval through AMapLocationClient and sends it
 * with HttpUtils.reportLocation, which the server keeps as the waybill's track and the driver's position.
 */
public class LocationWorker {

    private static LocationWorker instance;

    /**
     * Bound to the main looper, so reposted ticks run on the main thread whichever thread called
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** shipping note number -> its running report loop */
    private final Map<String, Runnable> running = new HashMap<>();

    public static synchronized LocationWorker getInstance() {
        if (instance == null) {
            instance = new LocationWorker();
        }
        return instance;
    }

    public void start(Context context, final ShippingNoteInfo note) {
        // The repeating Runnable captures only the application context, so the caller's activity
        // is not held between ticks.
        final Context app = context.getApplicationContext();
        // Stopping first means calling start twice for the same number leaves one loop, not two.
        stop(context, note);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                report(app, note);
                // The delay is the note's interval in milliseconds with a floor of one second: 0
                // gives 1000 ms, and 30000 stays 30000 ms. The next tick is scheduled whether or
                // not this fix succeeds.
                handler.postDelayed(this, Math.max(1000L, note.getInterval()));
            }
        };
        running.put(note.getShippingNoteNumber(), tick);
        // The first report is made at once rather than after one interval.
        tick.run();
    }

    public void stop(Context context, ShippingNoteInfo note) {
        Runnable tick = running.remove(note.getShippingNoteNumber());
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    private void report(Context context, final ShippingNoteInfo note) {
        try {
            final AMapLocationClient client = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One fix per client; a new client is built on every tick.
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    // The client is destroyed before any check, so it is released even on a failed
                    // or late fix.
                    client.onDestroy();
                    if (loc == null || loc.getErrorCode() != AMapLocation.LOCATION_SUCCESS
                            || !running.containsKey(note.getShippingNoteNumber())) {
                        return;
                    }
                    // The token is read at send time, so a loop that is already running uses the
                    // token of a later login.
                    String token = ((HBWLApplication) x.app()).getLoginUser().Token;
                    HttpUtils.getIntance().reportLocation(token, note.getShippingNoteNumber(), loc.getLongitude(),
                            loc.getLatitude(), new CommonStringCallback(null, 0));
                }
            });
            client.startLocation();
        } catch (Exception e) {
            // A failure here is only logged; start's Runnable still reposts itself after report
            // returns, so the next tick tries again.
            LogUtil.e("location report failed", e);
        }
    }
}
