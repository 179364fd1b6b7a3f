/*
 * Shows each Division in a divisions_list_item_layout row with its name, two address lines and
 * phone number, with no date handling. onCreateViewHolder binds the row's four text views once,
 * and onBindViewHolder copies the division's strings into them. A tap opens DivisionActivity with
 * the division as a Serializable extra and then logs a "division_click" event with device info and
 * the division name.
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
import com.norderex.policetracker.incident.Division;
import com.norderex.policetracker.ui.DivisionActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DivisionAdapter extends RecyclerView.Adapter<DivisionAdapter.DivisionViewHolder> {
    ArrayList<Division> divisions;

    public static class DivisionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressLine1View;
        TextView addressLine2View;
        TextView phoneView;

        /**
         * The four views are filled by onCreateViewHolder, not here, and stay null until then.
         */
        public DivisionViewHolder(View v) {
            super(v);
        }
    }

    public DivisionAdapter(ArrayList<Division> divisions) {
        this.divisions = divisions;
    }

    @Override
    public void onBindViewHolder(@NonNull final DivisionViewHolder holder, final int position) {
        final Division division = divisions.get(position);
        // All four fields are set on every bind, so no text from a recycled row survives.
        holder.nameView.setText(division.name);
        holder.addressLine1View.setText(division.address);
        holder.addressLine2View.setText(division.address2);
        holder.phoneView.setText(division.phone);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), DivisionActivity.class);
                Bundle bundle = new Bundle();
                // Unlike the incident lists, this list puts its extra under the key "division".
                bundle.putSerializable("division", divisions.get(position));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
                HashMap<String, Object> data = Utils.getDeviceInfo(holder.itemView.getContext());
                // The device-info map gets one "name" entry before it is sent as "division_click".
                data.put("name", divisions.get(position).name);
                Utils.logEvent("division_click", data, holder.itemView.getContext());
            }
        });
    }

    @NonNull
    @Override
    public DivisionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v =
                (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.divisions_list_item_layout, parent, false);

        DivisionViewHolder vh = new DivisionViewHolder(v);
        // These ids belong to divisions_list_item_layout, not the shared list_item_layout the
        // other lists inflate.
        vh.nameView = v.findViewById(R.id.div_list_name);
        vh.addressLine1View = v.findViewById(R.id.div_list_address_1);
        vh.addressLine2View = v.findViewById(R.id.div_list_address_2);
        vh.phoneView = v.findViewById(R.id.div_list_phone);

        return vh;
    }

    @Override
    public int getItemCount() {
        return divisions.size();
    }
}
