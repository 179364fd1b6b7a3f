package com.norderex.policetracker.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.R;
import com.norderex.policetracker.Utils;
import com.norderex.policetracker.incident.ActiveEvent;
import com.norderex.policetracker.ui.IncidentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists active events: nature of call, a location built from block and locationText, the parsed
 * date and the raw time string.
 */
public class IncidentAdapter extends RecyclerView.Adapter<IncidentAdapter.IncidentViewHolder> {

    ArrayList<ActiveEvent> incidents;

    public static class IncidentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView locationView;
        TextView dateView;
        TextView timeView;

        public IncidentViewHolder(View v) {
            super(v);
        }
    }

    public IncidentAdapter(ArrayList<ActiveEvent> incidents) {
        this.incidents = incidents;
    }

    @Override
    public void onBindViewHolder(@NonNull final IncidentViewHolder holder, final int position) {
        final ActiveEvent event = this.incidents.get(position);
        holder.nameView.setText(event.natureOfCall);
        // Prefix the block when one is given
        String location = TextUtils.isEmpty(event.block) ? event.locationText : event.block + " " + event.locationText;
        // For example, block "1200" with locationText "MAIN ST" gives "1200 MAIN ST". A null or
        // empty block leaves just "MAIN ST".
        holder.locationView.setText(location);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), IncidentActivity.class);
                Bundle bundle = new Bundle();
                // The event is looked up again by the position captured at bind time.
                bundle.putSerializable("incident", incidents.get(position));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
                HashMap<String, Object> data = Utils.getDeviceInfo(holder.itemView.getContext());
                // The click event carries the nature of call under "type".
                data.put("type", incidents.get(position).natureOfCall);
                Utils.logEvent("active_event_click", data, holder.itemView.getContext());
            }
        });
        // Same T-separated pattern as the arrest list. On ParseException the date is cleared, the
        // failure is printed and logged, and the row keeps its other fields.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date date = event.date != null ? inputFormat.parse(event.date) : null;
            holder.dateView.setText(Utils.formatDate(date));
        } catch (ParseException e) {
            holder.dateView.setText("");
            e.printStackTrace();
            Utils.logError(e, "incident activity date", holder.itemView.getContext());
        }
        // The time is shown as the raw string, not derived from the parsed date.
        holder.timeView.setText(event.time);
    }

    @NonNull
    @Override
    public IncidentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);

        IncidentViewHolder vh = new IncidentViewHolder(v);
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
