/*
 * Binds RmsEvent objects to list_item_layout rows, with the offense as title, the incident address
 * as location, the parsed date and the raw time string. onCreateViewHolder looks up the row's four
 * text views once, and onBindViewHolder refills them for each position. A tap opens RmsActivity
 * with the event as a Serializable extra under "incident". No click event is logged here.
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
import com.norderex.policetracker.incident.RmsEvent;
import com.norderex.policetracker.ui.RmsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RmsAdapter extends RecyclerView.Adapter<RmsAdapter.RmsViewHolder> {
    /**
     * Stored by reference from the constructor and read directly by getItemCount and each bind.
     */
    ArrayList<RmsEvent> incidents;

    public static class RmsViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView locationView;
        TextView dateView;
        TextView timeView;

        /**
         * The four views stay null until onCreateViewHolder assigns them.
         */
        public RmsViewHolder(View v) {
            super(v);
        }
    }

    public RmsAdapter(ArrayList<RmsEvent> incidents) {
        this.incidents = incidents;
    }

    @Override
    public void onBindViewHolder(@NonNull final RmsViewHolder holder, final int position) {
        final RmsEvent event = this.incidents.get(position);
        holder.nameView.setText(event.offenseIncident);
        holder.locationView.setText(event.incidentAddress);
        // T-separated pattern, the same as in the charge list.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // A null date string is passed to Utils.formatDate as null rather than cleared here.
            // Only a ParseException takes the empty-text branch.
            Date date = event.date != null ? inputFormat.parse(event.date) : null;
            holder.dateView.setText(Utils.formatDate(date));
        } catch (ParseException e) {
            holder.dateView.setText("");
            e.printStackTrace();
            // The active-event and shooting lists use this same error label.
            Utils.logError(e, "incident activity date", holder.itemView.getContext());
        }
        // The time is shown as received, with no parsing.
        holder.timeView.setText(event.time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), RmsActivity.class);
                Bundle bundle = new Bundle();
                // Uses the position captured when the row was bound.
                bundle.putSerializable("incident", incidents.get(position));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public RmsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);

        RmsViewHolder vh = new RmsViewHolder(v);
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
