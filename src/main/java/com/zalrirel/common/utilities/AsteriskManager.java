/*
 * Drives a text-based manager protocol over one TCP socket. The constructor connects, then login,
 * call and logout each build a request of "Key: value" lines and hand it to sendAction, which
 * writes it and reads the reply. All requests share the same socket streams and the same reply
 * fields, so responseText and responseMessage describe only the latest request and should be read
 * right after it. Exceptions are caught rather than thrown: their text goes to errorMessage and
 * the public methods return false. logout closes the streams, so it ends the session.
 */
package com.zalrirel.common.utilities;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class AsteriskManager {
    private final String server;
    private final int port;
    private final String user;
    private final String password;
    private final boolean secure;
    private final String context;
    /**
     * Every header line and every message terminator uses CR LF.
     */
    private final String endLine = "\r\n";
    private Socket socket;
    private DataOutputStream out;
    private BufferedReader in;
    /**
     * True only after the constructor opened the socket and created both streams.
     */
    private boolean connected = false;
    /**
     * Last reply line that contained "response" in any case, for example "Response: Success".
     */
    private String responseMessage;
    /**
     * Every line of the latest reply, joined with "\n"; reset to empty at the start of each send.
     */
    private String responseText;
    private boolean error = false;
    private String errorMessage;
    // Debug Store Action
    private String action;

    /**
     * Uses port 5038 and secure set to true; the five-argument form below uses the same port.
     */
    public AsteriskManager(String server, String user, String password, String context) {
        this(server, 5038, user, password, context, true);
    }

    public AsteriskManager(String server, String user, String password, String context, boolean secure) {
        this(server, 5038, user, password, context, secure);
    }

    public AsteriskManager(String server, int port, String user, String password, String context, boolean secure) {
        this.server = server;
        this.port = port;
        this.user = user;
        this.password = password;
        this.context = context;
        this.secure = secure;

        try {
            // Connecting happens here and not in login. On failure in and out stay null, so every
            // later send fails inside sendAction's catch and returns false.
            socket = new Socket(this.server, this.port);
            out = new DataOutputStream(socket.getOutputStream());
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            this.connected  = true;
        } catch (Exception ex) {
            this.errorMessage = ex.toString();
        }
    }

    /**
     * Writes the request, then reads lines until a second empty line or the end of the stream. The
     * result is true only if the last line containing "response" also contains "success", ignoring
     * case.
     */
    private boolean sendAction(String action) {
        boolean response = false;
        int emptyCont = 0;

        try {
            //Debug code
            this.action = "\n\n" + action;
            //Fin Debug code

            out.writeBytes(action);
            String line;
            responseText = "";
            while ((line = in.readLine()) != null) {
                responseText = responseText + line + "\n";
                // A later "response" line replaces an earlier one, so the final such line decides
                // the result.
                if (line.toLowerCase().contains("response")) {
                    responseMessage = line;
                    if (line.toLowerCase().contains("success")) {
                        response = true;
                    } else {
                        response = false;
                    }
                }
                // Empty lines are counted over the whole reply, not just in a row. For "Response:
                // Success", "", "Event: X", "", the loop stops at the fourth line.
                if (line.length() == 0) {
                    emptyCont++;
                    if (emptyCont == 2) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            this.errorMessage = ex.toString();
        }
        return response;
    }

    /**
     * Turns the number into text so that, for example, ("Priority", 1) gives "Priority: 1\r\n".
     */
    private String getAction(String actionName, int actionValue) {
        return this.getAction(actionName, actionValue + "");
    }

    /**
     * Builds one header line, for example ("Action", "login") gives "Action: login\r\n".
     */
    private String getAction(String actionName, String actionValue) {
        return actionName + ": " + actionValue + endLine;
    }

    private String getLoginAction() {
        String action = this.getAction("Action", "login");
        action += this.getAction("Username", this.user);
        action += this.getAction("Secret", this.password);
        // The Secret line already ends in CR LF, so the login text ends in three CR LFs in a row.
        action += endLine + endLine;
        return action;
    }

    private String getOriginateAction(String telephone, String extention, String callerId) {
        return this.getOriginateAction("Local", telephone, extention, callerId, null);
    }

    private String getOriginateAction(String telephone, String extention, String callerId, String data) {
        return this.getOriginateAction("Local", telephone, extention, callerId, data);
    }

    /**
     * With channel "Local", extention "200" and telephone "5551234", the request holds "Channel:
     * Local/200" and "Exten: 5551234", followed by the configured Context, Priority 1 and Async
     * yes.
     */
    private String getOriginateAction(String channel, String telephone, String extention, String callerId, String data) {
        String action = this.getAction("Action", "originate");
        action += this.getAction("Channel", channel + "/" + extention);
        action += this.getAction("Context", this.context);
        action += this.getAction("Exten", telephone);
        action += this.getAction("CallerID", callerId);
        // The Data line is left out when data is null, which is what the three-argument overload
        // passes.
        if (data != null) {
            action += this.getAction("Data", data);
        }
        action += this.getAction("Priority", 1);
        action += this.getAction("Async", "yes");
        action += endLine + endLine;
        return action;
    }

    private String getLogoutAction() {
        String action = this.getAction("Action", "logoff");
        action += endLine + endLine;
        return action;
    }

    public boolean login() {
        String action;
        boolean response = false;
        try {
            action = this.getLoginAction();
            response = this.sendAction(action);
        } catch (Exception ex) {
            this.errorMessage = ex.toString();
        }
        return response;
    }

    /**
     * Sends one originate request through the shared socket. The result and reply text reflect
     * only this request.
     */
    public boolean call(String telephone, String extention, String callerId) {
        String action;
        boolean response = false;
        try {
            action = this.getOriginateAction(telephone, extention, callerId);
            response = this.sendAction(action);
        } catch (Exception ex) {
            this.errorMessage = ex.toString();
        }
        return response;
    }

    /**
     * The result starts as true but is replaced by sendAction's result. Closing the reader and
     * writer after the reply means later sends on this instance fail.
     */
    public boolean logout() {
        boolean response = true;
        try {
            String action = this.getLogoutAction();
            response = this.sendAction(action);
            in.close();
            out.close();
        } catch (Exception ex) {
            this.errorMessage = ex.toString();
        }
        return response;
    }

// Debug Store Action
    public String getAction() {
        // Returns the last request text with two leading newlines, or null before any send.
        return this.action;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public String getResponseText() {
        return this.responseText;
    }
}
