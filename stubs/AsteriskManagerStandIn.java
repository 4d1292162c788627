// Stand-in for an Asterisk manager server, for AsteriskManager's tests: not Asterisk. It answers
// the actions that AsteriskManager sends (login, originate, logoff) in the manager interface's form
// and places no call. Run it as: java stubs/AsteriskManagerStandIn.java <port> <user> <secret>
// It listens on the loopback address and prints "listening on <port>" once it does.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AsteriskManagerStandIn {

    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, args[1], args[2])).start();
        }
    }

    // One connection: each action is read as header lines up to a blank line and answered
    private static void serve(Socket socket, String user, String secret) {
        // Unlike Asterisk, which sends a one-line greeting naming its manager interface as soon as
        // a client connects, this stub sends nothing before the first action.
        try (Socket connection = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = connection.getOutputStream();
            boolean loggedIn = false;
            Map<String, String> action;
            while ((action = readAction(in)) != null) {
                String name = action.getOrDefault("action", "").toLowerCase();
                if (name.equals("login")) {
                    if (user.equals(action.get("username")) && secret.equals(action.get("secret"))) {
                        loggedIn = true;
                        send(out, "Response: Success", "Message: Authentication accepted");
                        send(out, "Event: FullyBooted", "Privilege: system,all", "Status: Fully Booted");
                    } else {
                        send(out, "Response: Error", "Message: Authentication failed");
                        return;
                    }
                } else if (name.equals("logoff")) {
                    send(out, "Response: Goodbye", "Message: Logged off");
                    return;
                } else if (!loggedIn) {
                    send(out, "Response: Error", "Message: Permission denied");
                } else if (name.equals("originate")) {
                    originate(out, action);
                } else {
                    send(out, "Response: Error", "Message: Invalid or unknown command");
                }
            }
        } catch (Exception e) {
            System.err.println("connection: " + e);
        }
    }

    // An originate is queued, then reported by its event
    private static void originate(OutputStream out, Map<String, String> action) throws Exception {
        for (String header : new String[] {"channel", "context", "exten"}) {
            if (!action.containsKey(header)) {
                send(out, "Response: Error", "Message: " + header + " not specified");
                return;
            }
        }
        send(out, "Response: Success", "Message: Originate successfully queued");
        send(out, "Event: OriginateResponse", "Privilege: call,all", "Response: Success", "Channel: " + action.get("channel"),
                "Context: " + action.get("context"), "Exten: " + action.get("exten"),
                "CallerIDNum: " + action.getOrDefault("callerid", ""));
    }

    // Headers by their lower-cased names; blank lines before an action are passed over
    private static Map<String, String> readAction(BufferedReader in) throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isEmpty()) {
                if (!headers.isEmpty()) {
                    return headers;
                }
            } else if (line.contains(":")) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return null;
    }

    private static void send(OutputStream out, String... lines) throws Exception {
        StringBuilder block = new StringBuilder();
        for (String line : lines) {
            block.append(line).append("\r\n");
        }
        out.write(block.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
