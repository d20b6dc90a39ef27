package zank.remotf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists file entries with an icon that depends on isFile. The row's position text lets click
 * handlers find the entry.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
    ArrayList<FileEntry> items;
    View.OnClickListener onItemClick;


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Constructor arguments come in the order path, name, isFile, which differs from the
     * field order. Swapping the first two compiles without error.
     */
    public static class FileEntry {
        String name, path;
        boolean isFile;

        public FileEntry(String path, String name, boolean isFile) {
            this.name = name;
            this.path = path;
            this.isFile = isFile;
        }
    }

    /**
     * Keeps the caller's list itself. Changing it later needs a notify call.
     */
    public FileAdapter(ArrayList<FileEntry> entries) {
        items = entries;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int i) {
        holder.nameView.setText(items.get(i).name);
        // Click handlers parse this back as the index into items.
        holder.positionView.setText(String.valueOf(i));
        if (items.get(i).isFile)
            holder.iconView.setImageResource(R.drawable.ic_file);
        else
            holder.iconView.setImageResource(R.drawable.ic_folder);
        holder.itemView.setOnClickListener(onItemClick);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_file_list, viewGroup, false);
        return new FileViewHolder(v);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iconView;
        TextView nameView, positionView;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.fileName);
            positionView = itemView.findViewById(R.id.position);
            iconView = itemView.findViewById(R.id.image);
        }
    }
}
