/*
 * Shows a list of titled choices in a RecyclerView, one item_playlist row per ChoiceItem, with
 * selected items drawn in black text and the rest in white. Each row also shows its adapter
 * position as text. Every row shares the single onItemClick listener, so a handler reads that text
 * to learn which item was tapped. The adapter keeps the caller's list itself, so changes made to
 * that list need a notify call before they show.
 */
package zank.remotf;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    ArrayList<ChoiceItem> items;
    View.OnClickListener onItemClick;


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ChoiceItem {
        public String title;
        public String path;
        public Boolean selected = false;

        public ChoiceItem(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }

    public ChoiceAdapter(ArrayList<ChoiceItem> choices) {
        items = choices;
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int i) {
        holder.titleView.setText(items.get(i).title);
        // The position text is the only way the shared click listener can tell which row fired; it
        // equals the index into items at bind time.
        holder.positionView.setText(String.valueOf(i));
        if (items.get(i).selected)
            holder.titleView.setTextColor(Color.BLACK);
        else
            holder.titleView.setTextColor(Color.WHITE);
        holder.itemView.setOnClickListener(onItemClick);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist, viewGroup, false);
        return new ChoiceViewHolder(v);
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView, positionView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.songTitle);
            positionView = itemView.findViewById(R.id.position);
        }
    }
}
