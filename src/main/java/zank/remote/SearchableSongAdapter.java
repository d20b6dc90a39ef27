/*
 * Shows songs in a RecyclerView and narrows them to titles that contain a search string. The match
 * ignores case, folds the accented letters listed in accentGroups to their base letter, and treats
 * '_' and '-' as spaces. allSongs is a fixed copy taken at construction. visibleSongs is the
 * caller's own list, which filter clears and refills from allSongs. Rows bind from visibleSongs,
 * so row positions index the filtered list, and both listeners must be set before binding to reach
 * the rows.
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

public class SearchableSongAdapter extends RecyclerView.Adapter<SearchableSongAdapter.SongViewHolder> {
    /**
     * Only allSongs gets an initializer; visibleSongs is null until the constructor sets it.
     */
    ArrayList<MediaLibrary.SongItem> visibleSongs, allSongs = new ArrayList<>();

    View.OnClickListener clickListener;
    View.OnLongClickListener longClickListener;

    // each group lists accented variants; the first character is the plain letter they map to
    String[] accentGroups = new String[]{"a\u00E1\u00E0\u1EA3\u00E3\u1EA1\u0103\u1EAF\u1EB1\u1EB3\u1EB5\u1EB7\u00E2\u1EA5\u1EA7\u1EA9\u1EAB\u1EAD",
            "e\u00E9\u00E8\u1EBB\u1EBD\u1EB9\u00EA\u1EBF\u1EC1\u1EC3\u1EC5\u1EC7",
            "i\u00ED\u00EC\u1EC9\u0129\u1ECB",
            "o\u00F3\u00F2\u1ECF\u00F5\u1ECD\u00F4\u1ED1\u1ED3\u1ED5\u1ED7\u1ED9\u01A1\u1EDB\u1EDD\u1EDF\u1EE1\u1EE3",
            "u\u00FA\u00F9\u1EE7\u0169\u1EE5\u01B0\u1EE9\u1EEB\u1EED\u1EEF\u1EF1",
            "y\u00FD\u1EF3\u1EF7\u1EF9\u1EF5"};

    public SearchableSongAdapter(ArrayList<MediaLibrary.SongItem> songs) {
        // visibleSongs aliases the caller's list, so filter() changes it. allSongs holds the same
        // SongItem objects, so checked flags are shared between the two lists.
        this.visibleSongs = songs;
        allSongs.addAll(songs);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_playlist, viewGroup, false);
        return new SongViewHolder(v);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView positionView;
        View rowView;

        public SongViewHolder(View v) {
            super(v);
            rowView = v;
            titleView = v.findViewById(R.id.songTitle);
            positionView = v.findViewById(R.id.position);
        }
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    /**
     * Folds one character at a time through accentBaseChar; for example, "a-b" becomes "a b".
     */
    String stripAccents(String s) {
        String ret = "";

        for (int i = 0; i < s.length(); i++)
            ret += accentBaseChar("" + s.charAt(i));
        return ret;
    }

    public void filter(String text) {
        // Lower-casing comes first because the groups list only lower-case forms. For example, the
        // query "My-Song" becomes "my song", which matches the title "my_song" once that is folded
        // the same way.
        text = stripAccents(text.toLowerCase());

        visibleSongs.clear();

        // An empty query after folding restores every song in its original order.
        if (text.length() == 0)
            visibleSongs.addAll(allSongs);
        else
            for (MediaLibrary.SongItem item : allSongs)
                if (stripAccents(item.title.toLowerCase()).contains(text))
                    visibleSongs.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returns one character: a space for '_' or '-', the group's first letter when c appears in a
     * group, and c unchanged otherwise.
     */
    public String accentBaseChar(String c) {
        if (c.equals("_") || c.equals("-"))
            return " ";

        for (int i = 0; i < accentGroups.length; i++)
            if (accentGroups[i].contains(c))
                return "" + accentGroups[i].charAt(0);
        return c;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        holder.titleView.setText(visibleSongs.get(position).title);
        holder.positionView.setText(String.valueOf(position));
        holder.titleView.setTextColor(visibleSongs.get(position).checked ?
                Color.BLACK : Color.WHITE);
        holder.rowView.setOnClickListener(clickListener);
        holder.rowView.setOnLongClickListener(longClickListener);
    }
}
