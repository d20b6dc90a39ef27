/*
 * Lists SelectableItems in a RecyclerView using the playlist row layout. Each row shows a title,
 * its position number, and black text if checked or white if not. All rows share one
 * clickListener, read at bind time, and the position text in each row lets that listener find its
 * item. The list is held by reference, so callers change items or their flags and then notify the
 * adapter to repaint.
 */
package zank.remote;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zank.remotf.R;

public class SelectableItemAdapter extends RecyclerView.Adapter<SelectableItemAdapter.SelectableItemHolder> {
    ArrayList<SelectableItem> items;

    View.OnClickListener clickListener;

    public SelectableItemAdapter(ArrayList<SelectableItem> items) {
        this.items = items;
    }

    @Override
    public SelectableItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist, viewGroup, false);
        return new SelectableItemHolder(v);
    }

    public class SelectableItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView positionView;
        View rowView;

        public SelectableItemHolder(View v) {
            super(v);
            rowView = v;
            titleView = v.findViewById(R.id.songTitle);
            positionView = v.findViewById(R.id.position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SelectableItemHolder holder, int position) {
        holder.titleView.setText(items.get(position).title);
        // Written as text, for example "0" for the first row, because the listener receives only
        // the row View.
        holder.positionView.setText(String.valueOf(position));
        holder.titleView.setTextColor(items.get(position).checked ?
                Color.BLACK : Color.WHITE);
        holder.rowView.setOnClickListener(clickListener);
    }

    public static class SelectableItem {
        public String title;
        public String path;
        /**
         * Boxed and starting false; it must not be null, or the colour choice in onBindViewHolder
         * throws when unboxing it.
         */
        public Boolean checked = false;

        public SelectableItem(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }
}
