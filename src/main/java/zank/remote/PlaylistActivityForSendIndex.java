/*
 * Shows a song list stored in the app-private file "list" and returns the picked song's index in
 * that list to the calling activity with result code 15. The file holds a count line, then a path
 * line and a name line for each song. These become SongItems in a SearchableSongAdapter. Tapping a
 * row, or ending the search text with a newline, maps the visible row back to its index in the
 * unfiltered list. Any other text filters the rows by title.
 */
package zank.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import zank.remotf.R;

public class PlaylistActivityForSendIndex extends Activity {
    SearchableSongAdapter songAdapter;
    RecyclerView recyclerView;
    EditText searchBox;
    public ArrayList<MediaLibrary.SongItem> songs = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.playlist);

        TextView title = findViewById(R.id.ActivityTitle);
        title.setText(getString(R.string.chooseSong));
        title.setVisibility(View.VISIBLE);

        try {
            // For example, a file with the lines "2", "/x/a.mp3", "A", "/x/b.mp3", "B" gives song
            // A at index 0 and song B at index 1.
            FileInputStream fis = openFileInput("list");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            int count = Integer.valueOf(reader.readLine());
            for (int i = 0; i < count; i++) {
                String path = reader.readLine();
                String name = reader.readLine();
                songs.add(new MediaLibrary.SongItem(name, path));
            }
        } catch (Exception e) {
            // A read error, such as a missing file or a non-numeric count, shows this toast.
            // finish() does not return early, so the rest of onCreate still runs with whatever
            // songs were read.
            Toast.makeText(this, getString(R.string.listEmpty), Toast.LENGTH_LONG).show();
            finish();
        }

        // An empty list still opens, with only a toast to say so.
        if (songs.size() == 0)
            Toast.makeText(this, getString(R.string.noSongOnBox), Toast.LENGTH_SHORT).show();

        recyclerView = findViewById(R.id.recycleView);

        songAdapter = new SearchableSongAdapter(songs);
        recyclerView.setAdapter(songAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        songAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                // SongItem has no equals override, so indexOf finds this exact object; for
                // example, if only the fifth stored song matches the search, row 0 maps to index
                // 4.
                int originalIndex = songAdapter.allSongs.indexOf(songAdapter.visibleSongs.get(pos));
                Intent intent = new Intent(getApplicationContext(), MainActivityController.class);
                intent.putExtra("songIndex", originalIndex);
                intent.putExtra("songTitle", songAdapter.allSongs.get(originalIndex).title);
                // Code 15 carries songIndex, the position in the stored file, together with the
                // title.
                setResult(15, intent);
                PlaylistActivityForSendIndex.this.finish();
            }
        };

        songAdapter.notifyDataSetChanged();

        searchBox = findViewById(R.id.etSearch);
        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                try {
                    // Enter picks the first song in the filtered list
                    if (editable.length() > 1 && editable.toString().charAt(editable.length() - 1) == '\n') {
                        // With a length of at least two, a lone newline goes to filter instead.
                        // When nothing matches, get(0) throws, the catch prints it and the screen
                        // stays open. This result carries no songTitle, unlike a tap.
                        int originalIndex = songAdapter.allSongs.indexOf(songAdapter.visibleSongs.get(0));
                        Intent intent = new Intent(getApplicationContext(), MainActivityController.class);
                        intent.putExtra("songIndex", originalIndex);
                        setResult(15, intent);
                        PlaylistActivityForSendIndex.this.finish();
                    } else
                        songAdapter.filter(editable.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
    }

}
