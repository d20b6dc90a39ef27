// Stand-in for the TV box that the app controls (a device, not rebuilt): its music player on
// TCP 1027, its files on TCP 1029 and its touchpad on UDP 1028, as ../shared/box-protocol.md
// gives them. Start: java stubs/Box.java FOLDER
// The songs are the files in FOLDER/music, in name order; the files are served from FOLDER/files.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

public class Box {
    static File music, files;
    static int current, volume = 50, mode; // mode: 0 repeat all, 1 repeat one, 2 shuffle
    static boolean playing;
    static final Random random = new Random();

    interface Handler {
        void handle(DataInputStream in, DataOutputStream out) throws IOException;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]).getAbsoluteFile();
        music = new File(folder, "music");
        files = new File(folder, "files");
        music.mkdirs();
        files.mkdirs();
        serve(1027, Box::music);
        serve(1029, Box::files);
        System.out.println("box: music " + music + " on 1027, files " + files + " on 1029, touchpad on 1028");
        touchpad();
    }

    static void serve(int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (socket) {
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            handler.handle(new DataInputStream(socket.getInputStream()), out);
                            out.flush();
                        } catch (IOException e) {
                            System.out.println("box: " + e);
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    static File[] songs() {
        File[] list = music.listFiles(File::isFile);
        if (list == null) return new File[0];
        Arrays.sort(list);
        return list;
    }

    static String title(File song) {
        String name = song.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    static String label() {
        File[] songs = songs();
        return songs.length == 0 ? "" : title(songs[Math.min(current, songs.length - 1)]);
    }

    static void step(int direction) {
        int count = songs().length;
        if (count == 0 || mode == 1) return;
        current = mode == 2 ? random.nextInt(count) : Math.floorMod(current + direction, count);
    }

    static synchronized void music(DataInputStream in, DataOutputStream out) throws IOException {
        int code = in.readInt();
        System.out.println("music: " + code);
        switch (code) {
            case 5000:
                playing = !playing;
            case 5010:
                out.writeBoolean(playing);
                out.writeUTF(label());
                break;
            case 5001:
            case 5002:
                step(code == 5001 ? 1 : -1);
                playing = true;
                out.writeUTF(label());
                break;
            case 5003:
            case 5004:
                volume = Math.max(0, Math.min(100, volume + (code == 5003 ? 5 : -5)));
                out.writeInt(volume);
                break;
            case 5005:
                boolean autoPlay = in.readBoolean();
                File song = new File(music, new File(in.readUTF()).getName());
                out.writeBoolean(song.exists());
                out.flush();
                if (song.exists()) break;
                try (OutputStream file = new FileOutputStream(song)) {
                    in.transferTo(file);
                }
                if (autoPlay) {
                    current = Arrays.asList(songs()).indexOf(song);
                    playing = true;
                }
                break;
            case 5006:
                File[] songs = songs();
                StringBuilder list = new StringBuilder().append(songs.length);
                for (File each : songs) list.append('\n').append(each.getPath()).append('\n').append(title(each));
                out.writeUTF(list.toString());
                break;
            case 5007:
                break;
            case 5008:
                mode = in.readInt();
                break;
            case 5011:
                File[] all = songs();
                boolean deleted = true;
                for (int i = in.readInt(); i > 0; i--) {
                    int index = in.readInt();
                    deleted &= index >= 0 && index < all.length && all[index].delete();
                }
                current = 0;
                out.writeBoolean(deleted);
                break;
            default:
                if (code >= 0 && code < songs().length) current = code;
                playing = true;
                out.writeUTF(label());
        }
    }

    /** A path from the app, or null when it leads out of FOLDER/files. */
    static File inFiles(String path) throws IOException {
        File file = new File(path).getCanonicalFile();
        return file.getPath().startsWith(files.getCanonicalPath()) ? file : null;
    }

    static void files(DataInputStream in, DataOutputStream out) throws IOException {
        String command = in.readUTF();
        File file;
        switch (command) {
            case "getFileList":
                String path = in.readUTF();
                file = path.equals("root") ? files : inFiles(path);
                File[] list = file == null ? null : file.listFiles();
                out.writeBoolean(list == null);
                if (list == null) break;
                Arrays.sort(list);
                StringBuilder listing = new StringBuilder(file.getPath());
                for (File each : list)
                    listing.append('\n').append(each.getPath()).append('\n').append(each.getName()).append('\n').append(each.isFile());
                out.writeUTF(listing.toString());
                break;
            case "downloadFile":
                file = inFiles(in.readUTF());
                out.writeLong(file.length());
                try (InputStream data = new FileInputStream(file)) {
                    data.transferTo(out);
                }
                break;
            case "sendFile":
                out.writeBoolean(!files.canWrite());
                out.flush();
                if (!files.canWrite()) break;
                file = inFiles(in.readUTF());
                out.writeBoolean(file == null || file.exists());
                out.flush();
                if (file == null || file.exists()) break;
                try (OutputStream data = new FileOutputStream(file)) {
                    in.transferTo(data);
                }
                break;
            case "deleteFile":
                file = inFiles(in.readUTF());
                out.writeBoolean(file != null && file.delete());
                break;
            case "openFile":
                System.out.println("files: open " + in.readUTF());
                break;
        }
        System.out.println("files: " + command);
    }

    static void touchpad() throws IOException {
        DatagramSocket socket = new DatagramSocket(1028);
        int x = 0, y = 0;
        byte[] buffer = new byte[256];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String[] words = new String(buffer, 0, packet.getLength()).split(" ");
            if (words[0].equals("move")) {
                x += Integer.parseInt(words[1]);
                y += Integer.parseInt(words[2]);
            }
            System.out.println("touchpad: " + String.join(" ", words)
                    + (words[0].endsWith("lick") || words[0].equals("move") ? " (pointer " + x + "," + y + ")" : ""));
        }
    }
}
