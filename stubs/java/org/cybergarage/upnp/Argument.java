/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): an argument of an action, in (from the
 * control point) or out (answered to it).
 */
package org.cybergarage.upnp;

public class Argument {

    public static final String IN = "in";
    public static final String OUT = "out";

    private final String name;
    private final String direction;
    private String value = "";

    public Argument(String name, String direction) {
        this.name = name;
        this.direction = direction;
    }

    Argument(Argument other) {
        this(other.name, other.direction);
    }

    public String getName() {
        return name;
    }

    boolean isInDirection() {
        return IN.equals(direction);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }
}
