/*
 * Shows the playlist saved by MainActivityController as a searchable, selectable list and returns
 * a choice to it. onCreate reads the "list" file into songs and hands them to SongAdapter. Taps
 * toggle selection, a long press returns one song for upload with result 13, and the two delete
 * buttons return positions in the adapter's full list with result 16 after a confirm dialog.
 */
package zank.remotf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class PlayListActivityDeleteSong extends Activity{

    /**
     * Filled once in onCreate, in file order, before the adapter is built from it.
     */
    public ArrayList<Songs.SongItem> songs = new ArrayList<>();
    RecyclerView recyclerView;
    SongAdapter adapter;
    /**
     * If the file is missing or its first line is not a number, the toast shows and finish() is
     * called, but onCreate still goes on to build the list view with whatever songs were read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_delete_song);
        //readingList
        try {
            FileInputStream fileInputStream=openFileInput("list");
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(fileInputStream));
            // Each song takes a path line then a title line, so a count of 2 reads four more
            // lines.
            int number=Integer.valueOf(bufferedReader.readLine());
            for(int i=0;i<number;i++){
                String path=bufferedReader.readLine();
                String title=bufferedReader.readLine();
                songs.add(new Songs.SongItem(title,path));
            }
        }catch(Exception e){
            Toast.makeText(this,getString(R.string.listEmpty),Toast.LENGTH_LONG).show();
            finish();
        }
        recyclerView=findViewById(R.id.recycleView);
        adapter=new SongAdapter(songs);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this.getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(recyclerView.getContext(),linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Rows carry their position as text in R.id.position; the click flips that entry's
        // selected flag in the adapter's shown list and redraws only that row.
        adapter.onItemClick=new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int i=Integer.valueOf(((TextView)view.findViewById(R.id.position)).getText().toString());
                adapter.shownSongs.get(i).selected=!adapter.shownSongs.get(i).selected;
                adapter.notifyItemChanged(i);
            }
        };
        // A long press skips deletion and returns result 13 with the song's title, path and
        // autoPlay true, which the controller turns into an upload.
        adapter.onItemLongClick=new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int i=Integer.valueOf(((TextView)view.findViewById(R.id.position)).getText().toString());
                Intent intent =new Intent(PlayListActivityDeleteSong.this,MainActivityController.class);
                Songs.SongItem item=adapter.shownSongs.get(i);
                intent.putExtra("songTitle",item.title).putExtra("songPath",item.path)
                        .putExtra("autoPlay",true);
                setResult(13,intent);
                finish();
                return false;
            }
        };
        adapter.notifyDataSetChanged();
        // Each edit filters the adapter by the whole text after the change.
        EditText editText=findViewById(R.id.etSearch);
        editText.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable s) {
                adapter.filterSongs(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Scans the adapter's full list rather than the filtered one, so a selected entry hidden by a
     * search is still sent. The positions are gathered before the dialog opens, and Cancel only
     * dismisses it.
     */
    public void deleteChosen(View view) {
        final ArrayList<Integer> indexes=new ArrayList<>();
        for (int i=0;i<adapter.allSongs.size();i++){
            if (adapter.allSongs.get(i).selected) {
                indexes.add(i);
            }
        }
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Music")
                .setMessage(getString(R.string.deleteSong_internalOnly))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent=new Intent(PlayListActivityDeleteSong.this,MainActivityController.class);
                        intent.putExtra("listToDelete",indexes);
                        setResult(16,intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel),null)
                .show();
    }

    /**
     * Sends every position from 0 to size-1 of the full list, such as [0, 1, 2] for three songs,
     * after the same confirm step.
     */
    public void deleteAll(View view) {
        final ArrayList<Integer> indexes=new ArrayList<>();
        for (int i=0;i<adapter.allSongs.size();i++){
                indexes.add(i);
        }
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Music")
                .setMessage(getString(R.string.deleteAll))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent=new Intent(PlayListActivityDeleteSong.this,MainActivityController.class);
                        intent.putExtra("listToDelete",indexes);
                        setResult(16,intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel),null)
                .show();
    }
}
