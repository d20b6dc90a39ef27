/*
 * Uploads one local file to the host on a worker thread. It sends code 5005, the autoPlay flag and
 * the file name, then reads a boolean: true means the host already has the file and only a toast
 * follows, while false means the bytes are streamed. Progress and completion reach the
 * controller's text view through runnables posted to the UI thread, and a 5006 fetch then
 * refreshes the saved playlist.
 */
package zank.remotf;

import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;

class SongSender implements Runnable {
	final MainActivityController controller;
	final String path;
	final boolean autoPlay;
	final String title;

	SongSender(MainActivityController controller, String path, boolean autoPlay, String title) {
		this.controller = controller;
		this.path = path;
		this.autoPlay = autoPlay;
		this.title=title;
	}

	public void run() {
	    try {
            Socket socket = new Socket(controller.host, 1027);
            DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataOutputStream.writeInt(5005);
            dataOutputStream.flush();
            File file = new File(this.path);
            byte[] bytes = new byte[1024];
            FileInputStream fileInputStream = new FileInputStream(file);
            String fileName = file.getName();
            dataOutputStream.writeBoolean(autoPlay);
            dataOutputStream.writeUTF(fileName);
            DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
            if (dataInputStream.readBoolean()) {
                dataInputStream.close();
                dataOutputStream.close();
                fileInputStream.close();
                socket.close();
                controller.showToast(controller.getString(R.string.songExist));
            } else {
                int reads=0;
                int total=0;
                while (true) {
                    int n;
                    // The host learns the file has ended only when the connection closes, since no
                    // length is sent.
                    if ((n = fileInputStream.read(bytes, 0, 1024)) == -1) {
                        dataOutputStream.flush();
                        dataOutputStream.close();
                        socket.close();
                        this.controller.runOnUiThread(new SendDoneRunnable(this));
                        SystemClock.sleep(1000);
                        this.controller.sendCommand(5006);
                        return;
                    }
                    dataOutputStream.write(bytes, 0, n);
                    reads++;
                    // Every 100 reads add 100 to the total, counting each read as 1 KB, so a
                    // 250-read file shows 100 KB then 200 KB; short reads make the figure an
                    // estimate.
                    if (reads==100){
                        total+=100;
                        controller.runOnUiThread(new SendProgressRunnable(this,total));
                        reads=0;
                    }
                }
            }
        }catch (Exception e){
            // Failures are only logged, so the user sees no toast here, unlike when the file
            // already exists.
            e.printStackTrace();
            Log.d("fatal",e.toString());
	    }
	}
}
