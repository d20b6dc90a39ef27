/*
 * Loads the device's music tracks from the MediaStore into SongItems sorted by title, and keeps
 * the latest result in a static list. Each SongItem carries a title, a file path from the DATA
 * column and a selected flag. Because SongItem is Serializable, it can travel in an Intent extra.
 */
package zank.remotf;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Songs implements Serializable {
    public static ArrayList<SongItem> songs;
    public static ArrayList<SongItem> loadSongs(Context context) {
        songs = new ArrayList<>();
        try {
            // Only rows whose IS_MUSIC is not zero are returned; a null or empty cursor leaves the
            // list empty.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null
                    , MediaStore.Audio.Media.IS_MUSIC+ "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    songs.add(new SongItem(title,path));
                }

                cursor.close();
            }
        } catch (Exception ex) {
            // Any failure is only logged, and the songs read up to that point are still returned.
            Log.d("tagg", "getPlayList: " + ex.toString());
        }
        return songs;
    }

    public static class SongItem implements Serializable {
        public String title;
        public String path;
        public Boolean selected = false;

        public SongItem(String title, String path) {
            this.title = title;
            this.path = path;
        }
    }
}
