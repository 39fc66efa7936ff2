/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One stanza of the stand-in's wire format: a single-line XML element with attributes and an
 * optional {@code <body>} child, e.g. {@code <message to='a@b'><body>hi</body></message>}.
 */
public class Stanza {

    private static final Pattern ELEMENT = Pattern.compile(
            "^<([\\w-]+)((?:\\s+[\\w-]+=(?:'[^']*'|\"[^\"]*\"))*)\\s*(?:/>|>(?:<body>(.*?)</body>)?</\\1>)$");
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=(?:'([^']*)'|\"([^\"]*)\")");

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private String body;

    public Stanza(String name) {
        this.name = name;
    }

    /** The stanza of one received line, or null when the line is no element. */
    public static Stanza parse(String line) {
        Matcher m = ELEMENT.matcher(line.trim());
        if (!m.matches()) {
            return null;
        }
        Stanza stanza = "message".equals(m.group(1)) ? new Message() : new Stanza(m.group(1));
        Matcher a = ATTRIBUTE.matcher(m.group(2));
        while (a.find()) {
            stanza.attributes.put(a.group(1), unescape(a.group(2) != null ? a.group(2) : a.group(3)));
        }
        stanza.body = m.group(3) == null ? null : unescape(m.group(3));
        return stanza;
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public Stanza setAttribute(String key, String value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
        return this;
    }

    String getBodyText() {
        return body;
    }

    void setBodyText(String body) {
        this.body = body;
    }

    /** The stanza as it goes on the wire (one line). */
    public String getAsString() {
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
}
