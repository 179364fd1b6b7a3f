// Stand-in for the Places SDK's PlacesClient implementation, which needs Google's Places service
// through the SDK (not available here). Autocomplete asks the web geocoding service
// (GET <base>/maps/api/geocode/json?address=..&key=.., base from the system property
// policetracker.geocode.url) on a background thread; fetchPlace answers the location of a
// prediction this client returned.
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class GeocodingPlacesClient implements PlacesClient {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "places-geocode");
        thread.setDaemon(true);
        return thread;
    });

    private final String apiKey;
    private final Map<String, LatLng> known = new ConcurrentHashMap<>();

    GeocodingPlacesClient(String apiKey) { this.apiKey = apiKey; }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery();
        if (query == null || query.trim().isEmpty()) {
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(new ArrayList<>()));
        }
        RectangularBounds bounds = request.getLocationRestriction();
        TaskCompletionSource<FindAutocompletePredictionsResponse> answer = new TaskCompletionSource<>();
        BACKGROUND.execute(() -> {
            try {
                answer.setResult(FindAutocompletePredictionsResponse.newInstance(lookUp(query, bounds)));
            } catch (Exception e) {
                answer.setException(e);
            }
        });
        return answer.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // Only place ids that this client's own autocomplete has already returned resolve here,
        // unlike the Places SDK, which fetches any valid place id; any other id fails with
        // IllegalArgumentException.
        LatLng latLng = request.getPlaceId() == null ? null : known.get(request.getPlaceId());
        if (latLng == null) return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId()));
        return Tasks.forResult(FetchPlaceResponse.newInstance(Place.builder().setLatLng(latLng).build()));
    }

    private List<AutocompletePrediction> lookUp(String query, RectangularBounds bounds) throws Exception {
        String base = System.getProperty("policetracker.geocode.url", "https://maps.googleapis.com");
        URL url = new URL(base.replaceAll("/+$", "") + "/maps/api/geocode/json?address="
                + URLEncoder.encode(query, "UTF-8") + "&key=" + URLEncoder.encode(apiKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        JSONObject answer;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Geocoding answered HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
        String status = answer.optString("status", "OK");
        if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
            throw new IOException("Geocoding failed: " + status + " " + answer.optString("error_message"));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        JSONArray results = answer.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            LatLng latLng = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
            if (bounds != null && !contains(bounds, latLng)) continue;
            String placeId = result.getString("place_id");
            String address = result.getString("formatted_address");
            int comma = address.indexOf(',');
            known.put(placeId, latLng);
            // The primary text is the formatted address up to its first comma, or the whole
            // address when it has no comma, not the place name the SDK gives.
            predictions.add(AutocompletePrediction.builder(placeId).setFullText(address)
                    .setPrimaryText(comma < 0 ? address : address.substring(0, comma)).build());
        }
        return predictions;
    }

    private static boolean contains(RectangularBounds bounds, LatLng point) {
        LatLng sw = bounds.getSouthwest(), ne = bounds.getNortheast();
        boolean lngInside = sw.longitude <= ne.longitude
                ? sw.longitude <= point.longitude && point.longitude <= ne.longitude
                : point.longitude >= sw.longitude || point.longitude <= ne.longitude; // box crosses 180°
        return sw.latitude <= point.latitude && point.latitude <= ne.latitude && lngInside;
    }
}
