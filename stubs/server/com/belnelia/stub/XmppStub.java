package com.belnelia.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the XMPP push server, on 127.0.0.1 at a free port. It speaks the line protocol of
 * the jaxmpp stand-in (stubs/java/tigase, see its {@code Jaxmpp}): it takes logins, refuses an
 * unknown user (or a wrong password) until the user registers in-band, keeps the registered
 * users in memory, passes messages between users (keeping those for a registered user who is
 * offline), answers pings and the offline-message requests, and records what it received.
 */
public class XmppStub {

    private static final Pattern ELEMENT = Pattern.compile(
            "^<([\\w-]+)((?:\\s+[\\w-]+=(?:'[^']*'|\"[^\"]*\"))*)\\s*(?:/>|>(?:<body>(.*?)</body>)?</\\1>)$");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=(?:'([^']*)'|\"([^\"]*)\")");

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, List<String>> offline = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket serverSocket;

    public XmppStub start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread("xmpp-stub") {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Session session = new Session(serverSocket.accept());
                        sessions.add(session);
                        new Thread(session::run, "xmpp-stub-session").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    /** host:port, as the xmpp_url setting takes it. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    /**
     * What the server received so far, one entry each: "auth-failed u@d", "register u@d",
     * "register-conflict u@d", "login u@d/res", "presence u@d/res", "keepalive u@d/res",
     * "ping u@d/res", "offline-info u@d/res", "offline-remove u@d/res", "message from -> to: body",
     * "logout u@d/res".
     */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Whether a session of that user (u@d) is logged in. */
    public boolean online(String bareJid) {
        for (Session session : sessions) {
            if (session.jid != null && bare(session.jid).equals(bareJid)) {
                return true;
            }
        }
        return false;
    }

    /** Ends every session of that user, as a server-side logout. */
    public void kick(String bareJid) {
        for (Session session : sessions) {
            if (session.jid != null && bare(session.jid).equals(bareJid)) {
                session.close();
            }
        }
    }

    /** Passes a message from a user (e.g. the phone) to another, as if the sender had sent it. */
    public void deliver(String from, String to, String body) {
        route(from, to, body);
    }

    private void route(String from, String to, String body) {
        log.add("message " + from + " -> " + to + ": " + body);
        if (to.indexOf('@') < 0) {
            return; // addressed to the server itself
        }
        String line = element("message", attrs("from", from, "to", to, "type", "chat"), body);
        boolean sent = false;
        for (Session session : sessions) {
            if (session.jid != null && (session.jid.equals(to) || bare(session.jid).equals(to))) {
                session.write(line);
                sent = true;
            }
        }
        if (!sent && users.containsKey(bare(to))) {
            offline.computeIfAbsent(bare(to), k -> new CopyOnWriteArrayList<>()).add(line);
        }
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    private static Map<String, String> attrs(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static String element(String name, Map<String, String> attributes, String body) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            sb.append(' ').append(e.getKey()).append("='").append(escape(e.getValue())).append('\'');
        }
        if (body == null) {
            return sb.append("/>").toString();
        }
        return sb.append("><body>").append(escape(body)).append("</body></").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
    }

    private static String unescape(String text) {
        return text.replace("&#13;", "\r").replace("&#10;", "\n").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }

    /** One client connection. */
    private class Session {

        private final Socket socket;
        private Writer writer;
        private String domain;
        private volatile String jid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        if (jid != null) {
                            log.add("keepalive " + jid);
                        }
                        continue;
                    }
                    // Each stanza must arrive whole on one line and match ELEMENT, with at most
                    // one body child; a line that does not match is dropped without any reply.
                    // XMPP itself sends one continuous XML stream with no line framing, allows
                    // other child elements, and answers malformed XML with a stream error.
                    Matcher m = ELEMENT.matcher(line.trim());
                    if (m.matches() && handle(m.group(1), parseAttributes(m.group(2)),
                            m.group(3) == null ? null : unescape(m.group(3)))) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        /** Handles one stanza; true when the client ends the session. */
        private boolean handle(String name, Map<String, String> a, String body) {
            switch (name) {
                case "stream":
                    domain = a.get("to");
                    return false;
                case "auth":
                    auth(a);
                    return false;
                case "iq":
                    iq(a);
                    return false;
                case "presence":
                    if (jid != null) {
                        log.add("presence " + jid);
                    }
                    return false;
                case "message":
                    if (jid != null && a.get("to") != null) {
                        route(jid, a.get("to"), body == null ? "" : body);
                    }
                    return false;
                case "close":
                    return true;
                default:
                    return false;
            }
        }

        private void auth(Map<String, String> a) {
            String bareJid = String.valueOf(a.get("jid"));
            String password = a.get("password");
            if (password != null && password.equals(users.get(bareJid))) {
                String resource = a.get("resource");
                jid = resource == null || resource.isEmpty() ? bareJid : bareJid + "/" + resource;
                log.add("login " + jid);
                write(element("success", attrs("jid", jid), null));
            } else {
                log.add("auth-failed " + bareJid);
                write(element("failure", attrs("condition", "not-authorized"), null));
            }
        }

        private void iq(Map<String, String> a) {
            String id = a.get("id");
            String query = String.valueOf(a.get("query"));
            // In-band registration is chosen by the query attribute alone, with username and
            // password given as attributes, whereas XMPP carries them as child elements of a query
            // element in the jabber:iq:register namespace.
            if ("register".equals(query)) {
                String username = a.get("username");
                String password = a.get("password");
                if (username == null || password == null || domain == null) {
                    write(error(id, "bad-request"));
                    return;
                }
                String bareJid = username + "@" + domain;
                if (users.putIfAbsent(bareJid, password) != null) {
                    log.add("register-conflict " + bareJid);
                    write(error(id, "conflict"));
                } else {
                    log.add("register " + bareJid);
                    write(element("iq", attrs("id", id, "type", "result"), null));
                }
                return;
            }
            if (jid == null) {
                write(error(id, "not-authorized"));
                return;
            }
            switch (query) {
                case "ping":
                    log.add("ping " + jid);
                    write(element("iq", attrs("id", id, "type", "result"), null));
                    break;
                case "offline-info": {
                    List<String> waiting = offline.get(bare(jid));
                    log.add("offline-info " + jid);
                    write(element("iq", attrs("id", id, "type", "result",
                            "count", String.valueOf(waiting == null ? 0 : waiting.size())), null));
                    break;
                }
                case "offline-remove":
                    log.add("offline-remove " + jid);
                    offline.remove(bare(jid));
                    write(element("iq", attrs("id", id, "type", "result"), null));
                    break;
                default:
                    write(error(id, "feature-not-implemented"));
                    break;
            }
        }

        private String error(String id, String condition) {
            return element("iq", attrs("id", id, "type", "error", "condition", condition), null);
        }

        private Map<String, String> parseAttributes(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            Matcher a = ATTRIBUTE.matcher(text);
            while (a.find()) {
                map.put(a.group(1), unescape(a.group(2) != null ? a.group(2) : a.group(3)));
            }
            return map;
        }

        synchronized void write(String line) {
            try {
                if (writer != null) {
                    writer.write(line + "\n");
                    writer.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (!sessions.remove(this)) {
                return;
            }
            if (jid != null) {
                log.add("logout " + jid);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }
}
