/*
 * Binds a list of ArrestRecord objects to rows of list_item_layout for a RecyclerView.
 * onCreateViewHolder inflates a row and looks up its four text views once, and onBindViewHolder
 * fills them from the record at a position, turning the arrestDate string into display text
 * through Utils.formatDate. A tap on a row opens ArrestActivity with the record and then sends an
 * "arrest_click" event carrying device info and the incident number.
 */
package com.norderex.policetracker.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.ArrestRecord;
import com.norderex.policetracker.ui.ArrestActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ArrestAdapter extends RecyclerView.Adapter<ArrestAdapter.ArrestViewHolder> {
    /**
     * The constructor stores the caller's list itself, so changes to it appear only after the
     * usual RecyclerView notify calls.
     */
    ArrayList<ArrestRecord> incidents;

    public static class ArrestViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView locationView;
        TextView dateView;
        TextView timeView;

        /**
         * Leaves the four views null, because onCreateViewHolder assigns them right after
         * construction. A holder made any other way could not be bound.
         */
        public ArrestViewHolder(View v) {
            super(v);
        }
    }

    public ArrestAdapter(ArrayList<ArrestRecord> incidents) {
        this.incidents = incidents;
    }

    @Override
    public void onBindViewHolder(@NonNull final ArrestViewHolder holder, final int position) {
        final ArrestRecord arrest = incidents.get(position);
        holder.nameView.setText(arrest.name);
        holder.locationView.setText(arrest.address);

        // Parsing starts at the beginning of the string and ignores trailing text, so fractional
        // seconds or a zone suffix after the seconds do not cause a ParseException. The device's
        // default time zone applies.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            if(arrest.arrestDate != null)
                date = inputFormat.parse(arrest.arrestDate);
        } catch (ParseException e) {
            // Failures are only printed here. Unlike the charge list, no error event goes through
            // Utils.logError.
            e.printStackTrace();
        }
        // A null or unparseable arrestDate clears dateView, which may hold a recycled row's date.
        if(date != null)
            holder.dateView.setText(Utils.formatDate(date));
        else
            holder.dateView.setText("");
        // The item_time slot shows the incident number, not a time.
        holder.timeView.setText(arrest.incidentNumber);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ArrestActivity.class);
                Bundle bundle = new Bundle();
                // The record goes into the extras as a Serializable under the key "incident". The
                // listener uses the position captured when the row was bound.
                bundle.putSerializable("incident", incidents.get(position));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
                HashMap<String, Object> data = Utils.getDeviceInfo(holder.itemView.getContext());
                data.put("incident_number", incidents.get(position).incidentNumber);
                Utils.logEvent("arrest_click", data, holder.itemView.getContext());
            }
        });
    }

    @NonNull
    @Override
    public ArrestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);

        ArrestViewHolder vh = new ArrestViewHolder(v);
        vh.nameView = v.findViewById(R.id.item_name);
        vh.locationView = v.findViewById(R.id.item_location);
        vh.dateView = v.findViewById(R.id.item_date);
        vh.timeView = v.findViewById(R.id.item_time);

        return vh;
    }

    @Override
    public int getItemCount() {
        return incidents.size();
    }
}
