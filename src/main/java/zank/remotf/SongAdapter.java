/*
 * Binds SongItems to RecyclerView rows and filters them by a search text. The match ignores case,
 * the accent marks listed in accentGroups, and the difference between '_', '-' and a space.
 * allSongs keeps every song in its starting order, while shownSongs, which the rows display, is
 * rebuilt by filterSongs.
 */
package zank.remotf;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zank.remotf.Songs.SongItem;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    ArrayList<SongItem> allSongs = new ArrayList<>();
    ArrayList<SongItem> shownSongs;
    View.OnClickListener onItemClick;
    View.OnLongClickListener onItemLongClick;
    /**
     * Each string starts with a plain lowercase vowel followed by its accented forms, and
     * stripAccent maps any of them to that first character. Only lowercase forms are listed, so
     * text must be lowercased first.
     */
    String[] accentGroups = new String[]{"aáàảãạăắằẳẵặâấầẩẫậ", "eéèẻẽẹêếềểễệ", "iíìỉĩị", "oóòỏõọôốồổỗộơớờởỡợ", "uúùủũụưứừửữự", "yýỳỷỹỵ"};

    @Override
    public int getItemCount() {
        return shownSongs.size();
    }

    String stripAccents(String s) {
        String stripped = "";
        for (int i = 0; i < s.length(); i++) {
            stripped += stripAccent("" + s.charAt(i));
        }
        return stripped;
    }

    public void filterSongs(String name) {
        name = name.toLowerCase();
        name = stripAccents(name);
        // shownSongs is the same list object the constructor received, so clearing and refilling
        // it also changes the caller's list.
        shownSongs.clear();
        if (name.length() == 0)
            shownSongs.addAll(allSongs);
        else {
            for (SongItem item : allSongs) {
                // Example: the search "Ho-a" becomes "ho a", and the title "Ho_Anh" becomes "ho
                // anh", which contains it, so the song is shown.
                if (stripAccents(item.title.toLowerCase()).contains(name))
                    shownSongs.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public String stripAccent(String ch) {
        // ch must be one character. Both separators map to a space, so they match each other and a
        // typed space.
        if (ch.equals("_") || ch.equals("-"))
            return " ";
        for (int i = 0; i < accentGroups.length; i++)
            if (accentGroups[i].contains(ch))
                return "" + accentGroups[i].charAt(0);
        return ch;
    }

    public SongAdapter(ArrayList<SongItem> songs) {
        shownSongs = songs;
        allSongs.addAll(songs);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int i) {
        holder.titleView.setText(shownSongs.get(i).title);
        // The position text is the index into shownSongs, which click handlers read back to find
        // the song.
        holder.positionView.setText(String.valueOf(i));
        if (shownSongs.get(i).selected)
            holder.titleView.setTextColor(Color.BLACK);
        else
            holder.titleView.setTextColor(Color.WHITE);
        holder.itemView.setOnClickListener(onItemClick);
        holder.itemView.setOnLongClickListener(onItemLongClick);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist, viewGroup, false);
        return new SongViewHolder(v);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView, positionView;

        public SongViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.songTitle);
            positionView = itemView.findViewById(R.id.position);
        }
    }
}
