/*
 * Queries the device's media store for audio flagged as music, sorted by title, and turns each row
 * into a SongItem holding the title and the file path. Each loadSongs call replaces the static
 * songs list and returns it. A caller that kept an earlier list keeps the old object, not the
 * refreshed one.
 */
package zank.remote;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaLibrary implements Serializable {
    public static ArrayList<SongItem> songs;

    public static ArrayList<SongItem> loadSongs(Context context) {
        songs = new ArrayList<>();
        Cursor cursor;
        try {
            ContentResolver cr = context.getContentResolver();
            Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // IS_MUSIC is nonzero for music entries, so other audio in the store is left out.
            String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + "!= 0";
            String sortOrder = android.provider.MediaStore.Audio.Media.TITLE + " ASC";
            // A null projection returns every column, and TITLE and DATA are then looked up by
            // name for each row.
            cursor = cr.query(uri, null, selection, null, sortOrder);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext())
                        songs.add(new SongItem(cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE)),
                                cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA))));
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the songs added before it are still returned.
            Log.d("tagg", "getPlayList: " + e.toString());
        }
        return songs;
    }

    public static class SongItem implements Serializable {
        /**
         * Boxed flag starting false and flipped by the song picker; setting it to null would make
         * binding throw when it is unboxed.
         */
        public Boolean checked = false;
        public String title;
        public String path;

        public SongItem(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }
}
