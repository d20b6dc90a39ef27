/*
 * Lets the user choose one song from a list stored in the app's private file "list" and returns
 * its index in that list under result code 15. The file holds a count on its first line, then one
 * link line and one name line per song. The songs feed a SongAdapter shown in a RecyclerView. A
 * tap on a row picks a song, and so does typing a newline at the end of the search text; any other
 * typing filters the rows.
 */
package zank.remotf;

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

import zank.remotf.Songs.SongItem;

public class PlaylistActivityForSendIndex extends Activity {
    SongAdapter adapter;
    RecyclerView recyclerView;
    public ArrayList<SongItem> songs = new ArrayList<SongItem>();
    EditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        TextView title = findViewById(R.id.ActivityTitle);
        title.setText(getString(R.string.chooseSong));
        title.setVisibility(View.VISIBLE);

        try {
            FileInputStream fis = openFileInput("list");
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            // Example: a file with the lines "2", link A, name A, link B, name B gives two
            // SongItems, each with the name as title and the link as path. A missing file or a
            // non-numeric count throws and lands in the catch.
            int n = Integer.valueOf(br.readLine());
            for (int i = 0; i < n; i++) {
                String link = br.readLine();
                String name = br.readLine();
                songs.add(new SongItem(name, link));
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.listEmpty), Toast.LENGTH_LONG).show();
            // finish() does not stop onCreate, so the rest of the setup still runs with whatever
            // songs were read before the error.
            finish();
        }

        if (songs.size() == 0)
            Toast.makeText(this, getString(R.string.noSongOnBox), Toast.LENGTH_SHORT).show();

        recyclerView = findViewById(R.id.recycleView);
        adapter = new SongAdapter(songs);
        recyclerView.setAdapter(adapter);
        // layout manager - linear : vertical, horizontal, grid : only check vertical for this app
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // on click event
        adapter.onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvPos = view.findViewById(R.id.position);
                int pos = Integer.valueOf(tvPos.getText().toString());
                // pos indexes the filtered shownSongs, and indexOf maps that item back to its
                // place in allSongs, which follows the file's order. SongItem does not override
                // equals, so the match is by object identity and two songs with the same text stay
                // distinct.
                int realIndex = adapter.allSongs.indexOf(adapter.shownSongs.get(pos));
                Intent i = new Intent(getApplicationContext(), MainActivityController.class);
                i.putExtra("songIndex", realIndex);
                i.putExtra("songTitle", adapter.allSongs.get(realIndex).title);
                setResult(15, i);
                finish();
            }
        };
        adapter.notifyDataSetChanged();

        searchField = findViewById(R.id.etSearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A newline that ends a text of two or more characters picks the first shown
                    // row instead of filtering; a lone newline falls through to filterSongs.
                    // Unlike a tap, this result carries no songTitle.
                    if (editable.length() > 1 && editable.toString().charAt(editable.length() - 1) == '\n') {
                        int realIndex = adapter.allSongs.indexOf(adapter.shownSongs.get(0));
                        Intent i = new Intent(getApplicationContext(), MainActivityController.class);
                        i.putExtra("songIndex", realIndex);
                        setResult(15, i);
                        finish();
                    } else
                        adapter.filterSongs(editable.toString());
                } catch (Exception e) {
                    // An empty filtered list makes shownSongs.get(0) throw. The exception is only
                    // printed, and the activity stays open.
                    e.printStackTrace();
                }
            }
        });


    }
}
