/*
 * Binds ChargeRecord objects to list_item_layout rows, with the charge description as title, the
 * premise as location, the incident number in the time slot and the formatted arrest date.
 * onCreateViewHolder looks up the four text views once per inflated row, and onBindViewHolder
 * refills them for each position. Tapping a row opens ChargeActivity with the record and sends a
 * "charge_click" event with device info and the charge description under "type".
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
import com.norderex.policetracker.incident.ChargeRecord;
import com.norderex.policetracker.ui.ChargeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ChargeViewHolder> {
    /**
     * Held by reference from the constructor. getItemCount and each bind read it directly.
     */
    ArrayList<ChargeRecord> charges;

    public static class ChargeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView locationView;
        TextView dateView;
        TextView timeView;

        /**
         * Only stores the row view. The four text fields stay null until onCreateViewHolder fills
         * them.
         */
        public ChargeViewHolder(View v) {
            super(v);
        }
    }

    public ChargeAdapter(ArrayList<ChargeRecord> charges) {
        this.charges = charges;
    }

    @Override
    public void onBindViewHolder(@NonNull final ChargeViewHolder holder, final int position) {
        final ChargeRecord charge = charges.get(position);
        holder.nameView.setText(charge.chargeDescription);
        holder.locationView.setText(charge.premise);
        // The item_time view is reused for the incident number.
        holder.timeView.setText(charge.incidentNumber);

        // Same T-separated pattern as the arrest and active-event lists.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            // The date comes from arrestDate. A null value skips parsing and leaves date null, so
            // the field below is cleared.
            if(charge.arrestDate != null)
                date = format.parse(charge.arrestDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // Parse failures are printed and also sent through Utils.logError. The row still binds
            // its other fields, with an empty date.
            Utils.logError(e, "arrest activity date", holder.itemView.getContext());
        }
        // Utils.formatDate is reached only with a parsed date. Every other path sets an empty
        // string, so a recycled row never keeps an earlier date.
        if(date != null)
            holder.dateView.setText(Utils.formatDate(date));
        else
            holder.dateView.setText("");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ChargeActivity.class);
                Bundle bundle = new Bundle();
                // The listener reads the list at the position captured at bind time and passes
                // that record as a Serializable extra under "incident".
                bundle.putSerializable("incident", charges.get(position));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
                // The activity is started before the event is logged. The device-info map from
                // Utils.getDeviceInfo gains a "type" entry and is sent as "charge_click".
                HashMap<String, Object> data = Utils.getDeviceInfo(holder.itemView.getContext());
                data.put("type", charges.get(position).chargeDescription);
                Utils.logEvent("charge_click", data, holder.itemView.getContext());
            }
        });
    }

    @NonNull
    @Override
    public ChargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_layout, parent, false);

        ChargeViewHolder vh = new ChargeViewHolder(v);
        vh.nameView = v.findViewById(R.id.item_name);
        vh.locationView = v.findViewById(R.id.item_location);
        vh.dateView = v.findViewById(R.id.item_date);
        vh.timeView = v.findViewById(R.id.item_time);

        return vh;
    }

    @Override
    public int getItemCount() {
        return charges.size();
    }
}
