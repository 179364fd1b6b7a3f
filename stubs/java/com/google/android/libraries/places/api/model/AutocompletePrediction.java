// Stand-in for the Places SDK's AutocompletePrediction, which comes with the Places SDK (not
// available here). The geocoding answer marks no matched parts, so the texts are never styled.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private String fullText = "", primaryText = "";

    private AutocompletePrediction(String placeId) { this.placeId = placeId; }

    public String getPlaceId() { return placeId; }

    public SpannableString getFullText(CharacterStyle matchStyle) { return new SpannableString(fullText); }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) { return new SpannableString(primaryText); }

    /** Used by the stand-in PlacesClient, which lives in another package. */
    public static Builder builder(String placeId) { return new Builder(placeId); }

    public static final class Builder {
        private final AutocompletePrediction prediction;

        private Builder(String placeId) { prediction = new AutocompletePrediction(placeId); }

        public Builder setFullText(String text) { prediction.fullText = text; return this; }

        public Builder setPrimaryText(String text) { prediction.primaryText = text; return this; }

        public AutocompletePrediction build() { return prediction; }
    }
}
