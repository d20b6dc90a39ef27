/*
 * Uploads one song file to the player over a new connection on port 1027, running on whatever
 * thread executes it. It sends code 5005, the autoPlay flag and the file name. If the player
 * reports that the name exists, it closes everything and shows a toast. Otherwise it streams the
 * file in reads of up to 1024 bytes and posts progress and a done message through the controller's
 * UI thread. After one second it fetches the playlist again with 5006. Exceptions are only logged,
 * so the label keeps its last progress text.
 */
package zank.remote;

import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;

import zank.remotf.R;

class SendSongTask implements Runnable {
    final String path;
    final boolean autoPlay;
    final String title;
    final MainActivityController controller;

    SendSongTask(MainActivityController controller, String path, boolean autoPlay, String title) {
        this.controller = controller;
        this.path = path;
        this.autoPlay = autoPlay;
        this.title = title;
    }

    public void run() {
        try {

            Socket socket = new Socket(controller.host, 1027);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.writeInt(5005);
            dos.flush();

            File fileToSend = new File(path);

            byte[] byteToSend = new byte[1024];
            FileInputStream fis = new FileInputStream(fileToSend);
            int n;

            int reads = 0;
            int sentKb = 0;
            String fileName = fileToSend.getName();
            // The header order is code, flag, then name, the same as sendSongs. The boolean reply
            // says whether the player already has the file.
            dos.writeBoolean(autoPlay);
            dos.writeUTF(fileName);

            DataInputStream dis = new DataInputStream(socket.getInputStream());
            boolean exists = dis.readBoolean();
            if (exists) {
                // the song already exists on the other side
                dis.close();
                dos.close();
                fis.close();
                socket.close();
                controller.showToast(controller.getString(R.string.songExist));
                return;
            }


            // reads counts reads of up to 1024 bytes: 100 reads is about 100 KB. Short reads make
            // the figure an estimate. For example, a 250 KB file reports 100 KB, then 200 KB, then
            // the done message.
            while ((n = fis.read(byteToSend, 0, byteToSend.length)) != -1) {
                reads++;

                dos.write(byteToSend, 0, n);
                // progress is reported every 100 KB
                if (reads == 100) {
                    sentKb += 100;
                    reads = 0;
                    controller.runOnUiThread(new SendProgressRunnable(this, sentKb));
                }


            }

            // No byte count precedes the data, so closing the stream and socket is what ends the
            // file.
            dos.flush();
            dos.close();

            socket.close();

            controller.runOnUiThread(new SendDoneRunnable(this));
            SystemClock.sleep(1000);
            controller.sendCommand(5006);

        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("fatal", e.toString());
        }
    }
}
