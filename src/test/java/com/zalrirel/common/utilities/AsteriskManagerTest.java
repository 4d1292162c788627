/*
 * Runs AsteriskManager against a small manager server, started as a separate Java process from the
 * stubs folder on a free port, with one user and secret it accepts. The tests cover a full login,
 * call and logout, a refused secret, and a port where nothing listens.
 */
package com.zalrirel.common.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Against the stand-in Asterisk manager server in stubs/
public class AsteriskManagerTest {

    private static Process server;
    private static int port;

    private static int freePort() throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed at once, so the server
        // can take the port, or in the last test nothing does.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/AsteriskManagerStandIn.java", "" + port, "agente", "s3creto").redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test starts before it listens;
        // merged stderr makes a startup failure show up here.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertEquals("listening on " + port, line);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void logsInCallsAndLogsOut() {
        AsteriskManager manager = new AsteriskManager("localhost", port, "agente", "s3creto", "salientes", true);
        assertTrue(manager.login());
        assertTrue(manager.call("5551234", "201", "Ventas"));
        // The OriginateResponse must name the context given to the constructor, the dialled number
        // as Exten, and Local/ followed by the second argument as Channel.
        assertTrue(manager.getResponseText().contains("Event: OriginateResponse\nPrivilege: call,all\nResponse: Success\n"
                + "Channel: Local/201\nContext: salientes\nExten: 5551234\n"));
        manager.logout();
        assertEquals("Response: Goodbye", manager.getResponseMessage());
    }

    @Test
    public void wrongSecretIsRefused() {
        AsteriskManager manager = new AsteriskManager("localhost", port, "agente", "otra", "salientes", true);
        assertFalse(manager.login());
        assertEquals("Response: Error", manager.getResponseMessage());
        assertTrue(manager.getResponseText().contains("Message: Authentication failed"));
    }

    @Test
    public void loginWithNoServerListeningFails() throws Exception {
        // The constructor already connects, so the refusal is in getErrorMessage before login is
        // tried.
        AsteriskManager manager = new AsteriskManager("localhost", freePort(), "agente", "s3creto", "salientes", true);
        assertTrue(manager.getErrorMessage().startsWith("java.net.ConnectException"));
        assertFalse(manager.login());
    }
}
