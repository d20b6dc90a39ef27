/*
 * Shows a list of FileEntry rows in a RecyclerView, each with its name, its position number and a
 * file or folder icon. The holder looks up the row's views once, at inflation. Binding writes the
 * entry's name, the position as text and the icon, then attaches the one shared click listener.
 * clickListener is read at bind time, so rows bound before it is set get none until they are
 * rebound.
 */
package zank.remote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zank.remotf.R;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileEntryHolder> {
    /**
     * Held by reference and not copied, so changes the caller makes to this list show once the
     * adapter is notified.
     */
    ArrayList<FileEntry> entries;

    View.OnClickListener clickListener;

    public FileListAdapter(ArrayList<FileEntry> entries) {
        this.entries = entries;
    }

    @Override
    public FileEntryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_file_list, viewGroup, false);
        return new FileEntryHolder(v);
    }

    public class FileEntryHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView positionView;
        ImageView iconView;
        View rowView;

        public FileEntryHolder(View v) {
            super(v);
            rowView = v;
            nameView = v.findViewById(R.id.fileName);
            positionView = v.findViewById(R.id.position);
            iconView = v.findViewById(R.id.image);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public void onBindViewHolder(FileEntryHolder holder, int position) {
        holder.nameView.setText(entries.get(position).name);
        // The shared click listener receives only the row View, so this text is the row's record
        // of which entry it shows; for example, the third row shows "2".
        holder.positionView.setText(String.valueOf(position));
        // isFile true selects the file icon and false the folder icon.
        holder.iconView.setImageResource(entries.get(position).isFile ?
                R.drawable.ic_file : R.drawable.ic_folder);
        holder.rowView.setOnClickListener(clickListener);
    }

    public static class FileEntry {
        String name;
        String path;
        boolean isFile;

        /**
         * The arguments come in the order (path, name, isFile), with path first, unlike
         * SelectableItem(title, path).
         */
        public FileEntry(String path, String name, boolean isFile) {
            this.name = name;
            this.path = path;
            this.isFile = isFile;
        }
    }
}
