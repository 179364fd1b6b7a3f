/*
 * Shows a list of strings as a single-choice selector. One entry is highlighted in bold black
 * text, and the rest use a normal face and the autocomplete text color. selectedPosition starts at
 * 1, so the second entry is highlighted before any tap, and a list with fewer than two entries
 * shows no highlight. A tap reports the position to the SelectionListener, records it as selected
 * and rebinds every row through notifyDataSetChanged, which moves the highlight off the old entry.
 */
package com.norderex.policetracker.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norderex.policetracker.R;

import java.util.ArrayList;

public class MapSelectorAdapter extends RecyclerView.Adapter<MapSelectorAdapter.SelectorViewHolder> {
    ArrayList<String> items;
    SelectionListener listener;
    // Position of the highlighted entry
    int selectedPosition = 1;
    public MapSelectorAdapter(ArrayList<String> items, SelectionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class SelectorViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public SelectorViewHolder(View v) {super(v);}
    }

    @Override
    public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.map_selector_item, parent, false);
        SelectorViewHolder vh = new SelectorViewHolder(v);
        vh.textView = v.findViewById(R.id.map_selector_text);

        return vh;
    }

    @Override
    public void onBindViewHolder(final SelectorViewHolder holder, final int position) {
        holder.textView.setText(this.items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called before the new selection is stored, so during the
                // callback selectedPosition still holds the previous entry.
                listener.onItemSelected(position);
                holder.itemView.setSelected(true);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        if(selectedPosition == position) {
            holder.itemView.setSelected(true);
            holder.textView.setTextColor(holder.itemView.getResources().getColor(R.color.black));
            holder.textView.setTypeface(holder.textView.getTypeface(), Typeface.BOLD);
        } else {
            holder.itemView.setSelected(false);
            holder.textView.setTextColor(holder.itemView.getResources().getColor(R.color.places_autocomplete_search_text));
            // Typeface.create derives a regular face from the current one, so a row that was bold
            // while selected goes back to normal weight after it is rebound.
            holder.textView.setTypeface(Typeface.create(holder.textView.getTypeface(), Typeface.NORMAL));
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface SelectionListener {
        void onItemSelected(int pos);
    }
}
