/*
 * Lists Places autocomplete predictions by their primary text and reports the tapped one through
 * PlaceSelectedListener. onCreateViewHolder inflates map_recycler_row and finds its single text
 * view. onBindViewHolder sets the text and a click listener that hands the prediction to the
 * listener and then logs a "manual_address_selected" event with device info and the place text.
 */
package com.norderex.policetracker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> {
    ArrayList<AutocompletePrediction> predictions;
    PlaceSelectedListener listener;
    public PlaceAutocompleteAdapter(ArrayList<AutocompletePrediction> predictions, PlaceSelectedListener listener) {
        this.predictions = predictions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_recycler_row, parent, false);
        PlaceViewHolder holder = new PlaceViewHolder(view);
        holder.textView = view.findViewById(R.id.map_recycler_row_text);

        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull final PlaceViewHolder holder, final int position) {
        // A null match style asks getPrimaryText for the text without any highlighting of the
        // matched characters.
        holder.textView.setText(this.predictions.get(position).getPrimaryText(null).toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlaceSelected(predictions.get(position));
                HashMap<String, Object> data = Utils.getDeviceInfo(holder.itemView.getContext());
                data.put("place", predictions.get(position).getPrimaryText(null));
                Utils.logEvent("manual_address_selected", data, holder.itemView.getContext());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any predictions
        // arrive.
        return this.predictions != null ? this.predictions.size() : 0;
    }

    public interface PlaceSelectedListener {
        void onPlaceSelected(AutocompletePrediction prediction);
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public PlaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
