// Stand-in for the maker's update server on TCP 1025 (not rebuilt). To "updateAndroidRemoteN" it
// answers with the twelve lines of FILE, as the tester wrote them (../shared/box-protocol.md);
// while FILE is missing it closes without answering. Start: java stubs/UpdateServer.java FILE

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        ServerSocket server = new ServerSocket(1025);
        System.out.println("update server on 1025, answering with " + file.toAbsolutePath());
        while (true) {
            try (Socket socket = server.accept()) {
                String request = new DataInputStream(socket.getInputStream()).readUTF();
                System.out.println("update server: " + request);
                if (request.equals("updateAndroidRemoteN") && Files.exists(file))
                    new DataOutputStream(socket.getOutputStream()).writeUTF(Files.readString(file).strip());
            } catch (Exception e) {
                System.out.println("update server: " + e);
            }
        }
    }
}
