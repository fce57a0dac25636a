// Plain stand-in for org.bingmaps.rest.BingMapsRestService (Bing Maps REST client); not the real library.
// It makes no network calls: reverse geocoding picks the nearest entry of streets.csv, a small
// table of central Bucharest addresses packaged beside this class.
package org.bingmaps.rest;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bingmaps.rest.models.Address;
import org.bingmaps.rest.models.Location;

/**
 * Reverse geocoding here reads a table that table() loads once, under the class lock, and shares
 * across all instances; each lookup runs in turn on AsyncTask.SERIAL_EXECUTOR and replies through
 * the handler read when ReverseGeocodeAsync was called. The key and culture are stored but never
 * read, unlike the public Bing Maps REST service, which requires a key on every request and uses
 * the culture to pick the language of its results.
 */
public class BingMapsRestService {

    private static List<Street> streets;

    private final String key;
    private final String culture;

    public Handler ReverseGeocodeAsyncCompleted;

    public BingMapsRestService(String key, String culture) {
        this.key = key;
        this.culture = culture;
    }

    /**
     * Looks the point up on AsyncTask.SERIAL_EXECUTOR, then sends ReverseGeocodeAsyncCompleted a
     * message whose obj is a Location[] holding the nearest street. Does nothing without a handler.
     */
    public void ReverseGeocodeAsync(final double latitude, final double longitude) {
        final Handler handler = ReverseGeocodeAsyncCompleted;
        if (handler == null) {
            return;
        }
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                Street nearest = nearest(latitude, longitude);
                if (nearest == null) {
                    return; // empty or missing table: no answer
                }
                Address address = new Address();
                address.AddressLine = nearest.addressLine;
                address.Locality = nearest.locality;
                Location location = new Location();
                location.Address = address;
                Location[] locations = new Location[] { location };
                Message.obtain(handler, 0, locations).sendToTarget();
            }
        });
    }

    private static Street nearest(double latitude, double longitude) {
        Street best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Street s : table()) {
            // Equirectangular approximation; fine over a few kilometres.
            double meanLatitude = Math.toRadians((latitude + s.latitude) / 2);
            double dx = Math.toRadians(s.longitude - longitude) * Math.cos(meanLatitude);
            double dy = Math.toRadians(s.latitude - latitude);
            double distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = s;
            }
        }
        return best;
    }

    private static synchronized List<Street> table() {
        if (streets == null) {
            streets = load();
        }
        return streets;
    }

    private static List<Street> load() {
        List<Street> list = new ArrayList<Street>();
        InputStream in = BingMapsRestService.class.getResourceAsStream("streets.csv");
        if (in == null) {
            return Collections.unmodifiableList(list);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                String[] parts = line.split(";");
                if (parts.length < 4) {
                    continue;
                }
                try {
                    list.add(new Street(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                            parts[2].trim(), parts[3].trim()));
                } catch (NumberFormatException e) {
                    // skip a malformed row
                }
            }
        } catch (IOException e) {
            // keep whatever was read
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static final class Street {
        final double latitude;
        final double longitude;
        final String addressLine;
        final String locality;

        Street(double latitude, double longitude, String addressLine, String locality) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.addressLine = addressLine;
            this.locality = locality;
        }
    }
}
