/*
 * Lets the user pick songs from the device's music library and hands them back to the calling
 * activity as a result. Songs load from MediaLibrary into a SearchableSongAdapter. A tap toggles a
 * song's checked flag. A long press returns that one song with autoPlay under result code 13.
 * sendAll and sendChosen return a list under code 14. The search box filters the visible rows, but
 * checked flags live on the shared SongItem objects, so picks survive filtering.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zank.remotf.R;

public class PlayListActivitySendSong extends Activity {
    SearchableSongAdapter songAdapter;
    RecyclerView recyclerView;
    public ArrayList<MediaLibrary.SongItem> songs = new ArrayList<>();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.playlist_sendsong);
        // This is MediaLibrary's static list itself, and the adapter below clears and refills it
        // on each filter, so its contents follow the search.
        songs = MediaLibrary.loadSongs(this);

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
                // The position text indexes visibleSongs, the filtered list, not allSongs; for
                // example, after a search, row "0" is the first match.
                int pos = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                // Toggling the shared SongItem lets sendChosen, which scans allSongs, see the
                // change even for songs the search now hides.
                songAdapter.visibleSongs.get(pos).checked = !songAdapter.visibleSongs.get(pos).checked;
                // Rebinding the row recolours its title: black when checked, white otherwise.
                songAdapter.notifyItemChanged(pos);
            }
        };

        songAdapter.longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int pos = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                Intent intent = new Intent(PlayListActivitySendSong.this, MainActivityController.class);
                MediaLibrary.SongItem item = songAdapter.visibleSongs.get(pos);
                intent.putExtra("songTitle", item.title).putExtra("songPath", item.path).putExtra("autoPlay", true);
                // Code 13 tells the caller that one song was chosen to play now, while code 14
                // below carries a list.
                setResult(13, intent);
                PlayListActivitySendSong.this.finish();
                return false;
            }
        };

        songAdapter.notifyDataSetChanged();

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Each edit rebuilds visibleSongs from allSongs, so clearing the box brings back
                // every song.
                songAdapter.filter(editable.toString());
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
    }

    public void sendAll(View view) {
        Intent intent = new Intent(this, MainActivityController.class);
        // allSongs is the unfiltered copy, so songs the search hides are sent too. SongItem is
        // Serializable, which lets the list travel as an extra.
        intent.putExtra("listToSend", songAdapter.allSongs);
        setResult(14, intent);
        finish();
    }

    public void sendChosen(View view) {
        ArrayList<MediaLibrary.SongItem> listToSend = new ArrayList<>();

        // Flags are read from allSongs, so songs checked and then hidden by the search are still
        // sent, in the library's title order.
        for (MediaLibrary.SongItem item : songAdapter.allSongs)
            if (item.checked)
                listToSend.add(item);

        Intent intent = new Intent(this, MainActivityController.class);
        intent.putExtra("listToSend", listToSend);
        setResult(14, intent);
        finish();
    }
}
