/*
 * Shows the playlist stored in the private "list" file. The user can search it, mark songs for
 * deletion, or long-press a song to upload it with autoplay. Deletions go back to
 * MainActivityController as result 16 after a confirmation dialog. They carry positions counted
 * over allSongs, not the visible subset, and deleteSongs sends them to the player. A row click
 * reads the row's index from its position TextView and toggles that song's checked flag in
 * visibleSongs.
 */
package zank.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

import zank.remote.MediaLibrary.SongItem;
import zank.remotf.R;

public class PlayListActivityDeleteSong extends Activity {
    RecyclerView recyclerView;
    SearchableSongAdapter adapter;
    /**
     * Filled once in onCreate from "list" in file order, so an index here is the same position
     * deleteSongs sends.
     */
    public ArrayList<SongItem> songs = new ArrayList<SongItem>();

    /**
     * After confirmation, returns every position from 0 to n-1; for 4 songs that is [0, 1, 2, 3].
     * Cancel leaves the screen open and returns nothing.
     */
    public void deleteAll(View view) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < adapter.allSongs.size(); i++)
            indices.add(i);


        new AlertDialog.Builder(PlayListActivityDeleteSong.this).setIcon(R.mipmap.ic_launcher).setTitle("Music").setMessage(getString(R.string.deleteAll)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PlayListActivityDeleteSong.this, MainActivityController.class);
                intent.putExtra("listToDelete", indices);
                setResult(16, intent);
                finish();
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Scans allSongs, not the visible subset, so the returned positions refer to the full list.
     * With nothing checked, confirming still returns an empty list.
     */
    public void deleteChosen(View view) {
        final ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < adapter.allSongs.size(); i++)
            if (adapter.allSongs.get(i).checked)
                indices.add(i);


        new AlertDialog.Builder(PlayListActivityDeleteSong.this).setIcon(R.mipmap.ic_launcher).setTitle("Music").setMessage(getString(R.string.deleteSong_internalOnly)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PlayListActivityDeleteSong.this, MainActivityController.class);
                intent.putExtra("listToDelete", indices);
                setResult(16, intent);
                finish();

            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_delete_song);

        FileInputStream fis;
        BufferedReader reader;


        // "list" holds the song count on the first line, then a path line and a title line per
        // song. A missing file or a non-numeric count ends in the toast. finish() only schedules
        // closing, so the rest of onCreate still runs with the songs read so far.
        try {
            fis = openFileInput("list");
            reader = new BufferedReader(new InputStreamReader(fis));

            // Integer.valueOf throws on a null or non-numeric first line. A file cut short instead
            // yields null path and title lines, not an error.
            int numOfSongs = Integer.valueOf(reader.readLine());
            for (int i = 0; i < numOfSongs; i++) {

                String path = reader.readLine();
                String title = reader.readLine();

                songs.add(new SongItem(title, path));
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.listEmpty), Toast.LENGTH_LONG).show();
            finish();
        }

        recyclerView = findViewById(R.id.recycleView);
        // Built even when reading failed, so the closing screen still has a valid, possibly
        // partial list.
        adapter = new SearchableSongAdapter(songs);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        adapter.clickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The text of the row's position view is parsed as an index into visibleSongs, so
                // it must match the visible order.
                int position = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                adapter.visibleSongs.get(position).checked = !adapter.visibleSongs.get(position).checked;
                // Only that row is redrawn to show its new checked state.
                adapter.notifyItemChanged(position);
            }

        };

        adapter.longClickListener = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // Returns result 13 so MainActivityController uploads this song with autoPlay on.
                int position = Integer.valueOf(((TextView) view.findViewById(R.id.position)).getText().toString());
                Intent intent = new Intent(PlayListActivityDeleteSong.this, MainActivityController.class);
                SongItem song = adapter.visibleSongs.get(position);
                intent.putExtra("songTitle", song.title).putExtra("songPath", song.path).putExtra("autoPlay", true);
                setResult(13, intent);
                finish();

                return false;

            }

        };

        adapter.notifyDataSetChanged();

        EditText editText = findViewById(R.id.etSearch);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs after every edit with the whole current text.
                adapter.filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }
}
