// Stand-in for the AMap search SDK's GeocodeSearch (a geocoding server), over the gazetteer.txt beside it.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Looks names and points up in the small gazetteer.txt beside it; answers on the main looper with code 1000. */
public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;
    /** A point farther than this from every district is in no known place. */
    private static final double MAX_DISTRICT_DISTANCE_M = 100000;

    private static List<Place> gazetteer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * Loads gazetteer.txt once for every instance and throws only when the file is missing or a
     * line cannot be parsed, whereas AMap's class looks places up on its servers.
     */
    public GeocodeSearch(Context context) throws AMapException {
        synchronized (GeocodeSearch.class) {
            if (gazetteer == null) gazetteer = load();
        }
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Name to points: the listener read when the answer is delivered gets it. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each answer carries code 1000, even when no place matches and the list is empty,
                // whereas AMap reports failed searches with other codes.
                GeocodeResult result = new GeocodeResult(find(query.locationName, query.city));
                if (listener != null) listener.onGeocodeSearched(result, CODE_SUCCESS);
            }
        });
    }

    /** Point to name: the district nearest the point, as "province city district". */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The query's radius and coordinate type are ignored, and the address names only
                // province, city and district, or is null when no district lies within 100 km;
                // AMap's address also names streets.
                Place nearest = nearestDistrict(query.point);
                RegeocodeAddress address = nearest == null ? null
                        : new RegeocodeAddress(nearest.province + (nearest.city.equals(nearest.province) ? "" : nearest.city) + nearest.district);
                if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, address), CODE_SUCCESS);
            }
        });
    }

    /**
     * The most specific places within city (a province, city or district name, or an adcode; blank
     * for anywhere) whose name the text holds, ranked by level then by how many of their parents
     * the text also names. A text that names no place gives the place that city names.
     */
    private static List<GeocodeAddress> find(String text, String city) {
        text = text == null ? "" : text;
        boolean anywhere = city == null || city.trim().isEmpty();
        List<Place> scope = new ArrayList<>();
        for (Place p : gazetteer) {
            if (anywhere || p.province.equals(city) || p.city.equals(city) || p.district.equals(city) || p.adcode.equals(city)) {
                scope.add(p);
            }
        }
        List<Place> best = new ArrayList<>();
        int bestScore = 0;
        for (Place p : scope) {
            if (!text.contains(p.name())) continue;
            int score = p.level() * 10 + (text.contains(p.province) ? 1 : 0) + (!p.city.isEmpty() && text.contains(p.city) ? 1 : 0);
            if (score > bestScore) {
                best.clear();
                bestScore = score;
            }
            if (score == bestScore) best.add(p);
        }
        if (best.isEmpty() && !anywhere) {
            for (Place p : scope) {
                if (p.name().equals(city) || p.adcode.equals(city)) {
                    if (!best.isEmpty() && best.get(0).level() < p.level()) best.clear();
                    if (best.isEmpty() || best.get(0).level() == p.level()) best.add(p);
                }
            }
        }
        if (best.isEmpty()) return Collections.emptyList();
        List<GeocodeAddress> found = new ArrayList<>();
        for (Place p : best) found.add(new GeocodeAddress(new LatLonPoint(p.latitude, p.longitude)));
        return found;
    }

    private static Place nearestDistrict(LatLonPoint point) {
        Place nearest = null;
        double nearestDistance = MAX_DISTRICT_DISTANCE_M;
        for (Place p : gazetteer) {
            if (p.district.isEmpty()) continue;
            double d = distance(point.getLatitude(), point.getLongitude(), p.latitude, p.longitude);
            if (d <= nearestDistance) {
                nearest = p;
                nearestDistance = d;
            }
        }
        return nearest;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<Place> load() throws AMapException {
        InputStream in = GeocodeSearch.class.getResourceAsStream("gazetteer.txt");
        if (in == null) throw new AMapException("gazetteer.txt is not on the class path");
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                places.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
            }
        } catch (IOException | RuntimeException e) {
            throw new AMapException("gazetteer.txt cannot be read: " + e);
        }
        return places;
    }

    private static final class Place {
        final String adcode;
        final String province;
        final String city;
        final String district;
        final double latitude;
        final double longitude;

        Place(String adcode, String province, String city, String district, double latitude, double longitude) {
            this.adcode = adcode;
            this.province = province;
            this.city = city;
            this.district = district;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        int level() {
            return !district.isEmpty() ? 3 : !city.isEmpty() ? 2 : 1;
        }

        String name() {
            return !district.isEmpty() ? district : !city.isEmpty() ? city : province;
        }
    }
}
