/*
 * Binds ShootingIncident objects to the shared list_item_layout rows, filling the title, location,
 * formatted date and a weapon line. onCreateViewHolder looks up the four text views once per row,
 * and onBindViewHolder sets all four for each position, so recycled rows carry nothing over. Dates
 * use the same T-separated pattern as the other incident lists.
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
import com.norderex.policetracker.incident.ShootingIncident;
import com.norderex.policetracker.ui.ShootingActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists shootings: suspects as the title, locationText, the date and a weapon line. Tapping a row
 * opens ShootingActivity with the incident under "incident"; no click event is logged.
 */
public class ShootingAdapter extends RecyclerView.Adapter<ShootingAdapter.ShootingViewHolder> {
    /**
     * Held by reference from the constructor. Each bind and getItemCount read it directly.
     */
    ArrayList<ShootingIncident> incidents;

    public static class ShootingViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView locationView;
        TextView dateView;
        /**
         * Holds the item_time view of the shared layout, which this list uses for the weapon text.
         */
        TextView weaponView;

        public ShootingViewHolder(View v) {
            super(v);
        }
    }

    public ShootingAdapter(ArrayList<ShootingIncident> incidents) {
        this.incidents = incidents;
    }

    @Override
    public void onBindViewHolder(@NonNull final ShootingViewHolder holder, final int position) {
        final ShootingIncident shooting = incidents.get(position);
        holder.nameView.setText(shooting.suspects);
        holder.locationView.setText(shooting.locationText);

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Parsing stops at the end of the pattern, so anything after the seconds is ignored. A
            // null date string goes to Utils.formatDate as null.
            Date date = shooting.date != null ? inputFormat.parse(shooting.date) : null;
            holder.dateView.setText(Utils.formatDate(date));
        } catch (ParseException e) {
            holder.dateView.setText("");
            e.printStackTrace();
            // Failures are printed and also sent through Utils.logError under the same label as
            // the active-event and RMS lists. The row still gets its other fields.
            Utils.logError(e, "incident activity date", holder.itemView.getContext());
        }
        // The weapon value is substituted into the suspect_weapon string resource using the row's
        // context, so the surrounding wording comes from resources.
        holder.weaponView.setText(holder.itemView.getContext().getString(R.string.suspect_weapon, shooting.weapon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ShootingActivity.class);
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
    public ShootingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);

        ShootingViewHolder vh = new ShootingViewHolder(v);
        vh.nameView = v.findViewById(R.id.item_name);
        vh.locationView = v.findViewById(R.id.item_location);
        vh.dateView = v.findViewById(R.id.item_date);
        vh.weaponView = v.findViewById(R.id.item_time);

        return vh;
    }

    @Override
    public int getItemCount() {
        return incidents.size();
    }

}
