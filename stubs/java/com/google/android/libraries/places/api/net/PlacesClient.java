// Stand-in for the Places SDK's PlacesClient, which comes with the Places SDK (not available here);
// Places.createClient gives an implementation that asks the web geocoding service.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
