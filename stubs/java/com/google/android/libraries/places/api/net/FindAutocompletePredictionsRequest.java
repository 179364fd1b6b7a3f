// Stand-in for the Places SDK's FindAutocompletePredictionsRequest, which comes with the Places SDK
// (not available here). The country is accepted but not used: the bounds limit the results.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {
    private String query;
    private RectangularBounds locationRestriction;

    private FindAutocompletePredictionsRequest() {}

    public static Builder builder() { return new Builder(); }

    public String getQuery() { return query; }

    public RectangularBounds getLocationRestriction() { return locationRestriction; }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        private Builder() {}

        public Builder setQuery(String query) { request.query = query; return this; }

        public Builder setCountry(String country) { return this; }

        public Builder setLocationRestriction(RectangularBounds bounds) { request.locationRestriction = bounds; return this; }

        public FindAutocompletePredictionsRequest build() { return request; }
    }
}
