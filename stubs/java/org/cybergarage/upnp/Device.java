/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): a UPnP device reduced to its control
 * part. When started it takes control actions over HTTP on its own port on 127.0.0.1: a SOAP POST
 * whose SOAPACTION header names the service type and action ("urn:...:AVTransport:1#Seek") and
 * whose body holds the in arguments; it answers the action's out arguments (or a UPnPError). It
 * sends no SSDP announcements and serves no descriptions.
 */
package org.cybergarage.upnp;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.control.ActionListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Device {

    public static final int DEFAULT_HTTP_PORT = 4004;
    private static final int PORT_TRIES = 100;

    private final String deviceType;
    private final List<Service> services = new ArrayList<>();
    private String friendlyName = "";
    private String udn = "";
    private int leaseTime;
    private int httpPort = DEFAULT_HTTP_PORT;
    private ActionListener actionListener;
    private ServerSocket serverSocket;

    public Device(String deviceType) {
        this.deviceType = deviceType;
    }

    public void addService(Service service) {
        services.add(service);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setFriendlyName(String name) {
        friendlyName = name;
    }

    public void setUDN(String udn) {
        this.udn = udn;
    }

    /**
     * Kept, with the type, name and UDN, for the announcements and description, which the
     * stand-in does not send.
     */
    public void setLeaseTime(int seconds) {
        leaseTime = seconds;
    }

    public void setHTTPPort(int port) {
        httpPort = port;
    }

    /** The port the device serves on (the one it found free once started). */
    public int getHTTPPort() {
        return httpPort;
    }

    public synchronized boolean isRunning() {
        return serverSocket != null;
    }

    /** Serves from the HTTP port, or the next free one above it. */
    public synchronized boolean start() {
        if (serverSocket != null) {
            return true;
        }
        for (int port = httpPort; port < httpPort + PORT_TRIES; port++) {
            try {
                serverSocket = new ServerSocket(port, 16, InetAddress.getByName(HostInterface.getHostAddress(0)));
                httpPort = port;
                break;
            } catch (BindException e) {
                // taken: try the next port
            } catch (IOException e) {
                return false;
            }
        }
        if (serverSocket == null) {
            return false;
        }
        final ServerSocket socket = serverSocket;
        Thread thread = new Thread("UPnP-Device-" + httpPort) {
            @Override
            public void run() {
                serve(socket);
            }
        };
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public synchronized boolean stop() {
        if (serverSocket == null) {
            return false;
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed anyway
        }
        serverSocket = null;
        return true;
    }

    private void serve(ServerSocket socket) {
        while (!socket.isClosed()) {
            // Each connection is accepted and answered on this one thread, so a slow client holds
            // back the next; CyberLink's HTTP server instead hands each accepted connection to a
            // thread of its own.
            try (Socket client = socket.accept()) {
                client.setSoTimeout(10000);
                handle(client.getInputStream(), client.getOutputStream());
            } catch (IOException e) {
                // a closed server ends the loop; a broken client is dropped
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String head = readHead(in);
        String[] lines = head.split("\r\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        String length = headers.get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        String soapAction = headers.get("soapaction");
        if (!lines[0].startsWith("POST ") || soapAction == null) {
            respond(out, 405, "text/plain", "control actions only: POST with SOAPACTION");
            return;
        }
        soapAction = soapAction.replace("\"", "");
        int hash = soapAction.indexOf('#');
        String serviceType = hash < 0 ? "" : soapAction.substring(0, hash);
        String actionName = soapAction.substring(hash + 1);
        Action template = null;
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                template = service.getAction(actionName);
            }
        }
        if (template == null) {
            respond(out, 500, "text/xml; charset=\"utf-8\"", fault(401, "Invalid Action"));
            return;
        }
        Action action = new Action(template);
        String request = new String(body, StandardCharsets.UTF_8);
        for (Argument argument : action.getArgumentList()) {
            if (argument.isInDirection()) {
                argument.setValue(argumentValue(request, argument.getName()));
            }
        }
        ActionListener listener = actionListener;
        if (listener != null && listener.actionControlReceived(action)) {
            StringBuilder reply = new StringBuilder("<u:").append(actionName).append("Response xmlns:u=\"")
                    .append(serviceType).append("\">");
            for (Argument argument : action.getArgumentList()) {
                if (!argument.isInDirection()) {
                    reply.append('<').append(argument.getName()).append('>').append(escape(argument.getValue()))
                            .append("</").append(argument.getName()).append('>');
                }
            }
            reply.append("</u:").append(actionName).append("Response>");
            respond(out, 200, "text/xml; charset=\"utf-8\"", envelope(reply.toString()));
        } else {
            respond(out, 500, "text/xml; charset=\"utf-8\"", fault(action.getStatus(), "Action Failed"));
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        while (matched < 4 && (c = in.read()) != -1) {
            head.write(c);
            matched = (c == '\r' || c == '\n') && "\r\n\r\n".charAt(matched) == c ? matched + 1 : 0;
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String argumentValue(String request, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(name) + "(?:\\s[^>]*)?(?:/>|>(.*?)</(?:\\w+:)?"
                + Pattern.quote(name) + ">)", Pattern.DOTALL).matcher(request);
        return matcher.find() && matcher.group(1) != null ? unescape(matcher.group(1)) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    private static String fault(int code, String description) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    private static void respond(OutputStream out, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
