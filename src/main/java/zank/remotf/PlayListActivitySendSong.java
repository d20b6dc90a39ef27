/*
 * Lets the user pick songs from the device's music library and returns them to the calling
 * activity as a result. Songs come from Songs.loadSongs and feed a SongAdapter, and typing in the
 * search field narrows the rows shown. A tap toggles a song's selected flag. A long press returns
 * that one song with result code 13, and the sendAll and sendChosen buttons return a list under
 * result code 14.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zank.remotf.Songs.SongItem;

public class PlayListActivitySendSong extends Activity {
    RecyclerView recyclerView;
    SongAdapter adapter;
    public ArrayList<SongItem> songs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_sendsong);

        songs = Songs.loadSongs(PlayListActivitySendSong.this);

        recyclerView = findViewById(R.id.recycleView);
        adapter = new SongAdapter(songs);
        recyclerView.setAdapter(adapter);
        // layout manager - linear : vertical, horizontal, grid : only check vertical for this app
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(
                dividerItemDecoration);

        // on click event
        adapter.onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvPos = view.findViewById(R.id.position);
                // The row's position text is an index into shownSongs, the filtered list, not into
                // allSongs; after a search, position 0 is the first match.
                int pos = Integer.valueOf(tvPos.getText().toString());
                SongItem song = adapter.shownSongs.get(pos);
                // The flag lives on the SongItem object, which allSongs and shownSongs share, so a
                // choice survives later filtering and sendChosen sees it.
                song.selected = !song.selected;
                adapter.notifyItemChanged(pos);
            }
        };
        adapter.onItemLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TextView tvPos = view.findViewById(R.id.position);
                int pos = Integer.valueOf(tvPos.getText().toString());
                Intent i=new Intent(PlayListActivitySendSong.this,MainActivityController.class);
                SongItem song = adapter.shownSongs.get(pos);
                // Code 13 carries a single song as title and path plus an autoPlay flag set to
                // true, unlike the list sent under code 14.
                i.putExtra("songTitle", song.title).putExtra("songPath", song.path).putExtra("autoPlay",true);
                setResult(13,i);
                finish();
                // Returning false leaves the long press unconsumed; the activity is already
                // finishing by this point.
                return false;
            }
        };

        adapter.notifyDataSetChanged();

        ((EditText)findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filterSongs(editable.toString());
            }
        });
    }

    public void sendAll(View v){
        Intent intent = new Intent(this, MainActivityController.class);
        // The whole unfiltered list goes back, whatever the search field shows. ArrayList and
        // SongItem are both Serializable, so the list fits in the extra.
        intent.putExtra("listToSend", adapter.allSongs);
        setResult(14,intent);
        finish();
    }
    public void sendChosen(View v){
        ArrayList<SongItem> listToSend = new ArrayList<>();
        // Walks allSongs rather than shownSongs, so songs that were selected and then hidden by a
        // search are still sent. With none selected, an empty list is returned.
        for(SongItem item:adapter.allSongs)
            if(item.selected)
                listToSend.add(item);
        Intent intent = new Intent(this, MainActivityController.class);
        intent.putExtra("listToSend", listToSend);
        setResult(14,intent);
        finish();
    }

}
