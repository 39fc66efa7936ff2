/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): a control action of a service with its
 * arguments. The device hands the listener a fresh copy per request, holding the request's in
 * arguments; the listener fills the out arguments, or sets an error status.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

public class Action {

    /** UPnP "Action Failed", answered when a listener refuses an action without a status. */
    public static final int STATUS_ACTION_FAILED = 501;

    private final String name;
    private final List<Argument> arguments = new ArrayList<>();
    private int status = STATUS_ACTION_FAILED;

    public Action(String name) {
        this.name = name;
    }

    Action(Action other) {
        this(other.name);
        for (Argument argument : other.arguments) {
            arguments.add(new Argument(argument));
        }
    }

    public void addArgument(Argument argument) {
        arguments.add(argument);
    }

    public String getName() {
        return name;
    }

    List<Argument> getArgumentList() {
        return arguments;
    }

    public Argument getArgument(String argumentName) {
        for (Argument argument : arguments) {
            if (argument.getName().equals(argumentName)) {
                return argument;
            }
        }
        return null;
    }

    /** The argument's value, "" when the action has no such argument. */
    public String getArgumentValue(String argumentName) {
        Argument argument = getArgument(argumentName);
        return argument == null ? "" : argument.getValue();
    }

    /** The argument's value as a number, 0 when it is missing or not a number. */
    public int getArgumentIntegerValue(String argumentName) {
        try {
            return Integer.parseInt(getArgumentValue(argumentName).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setArgumentValue(String argumentName, int value) {
        Argument argument = getArgument(argumentName);
        if (argument != null) {
            argument.setValue(String.valueOf(value));
        }
    }

    /** The UPnP error code answered if the listener refuses the action. */
    public void setStatus(int code) {
        status = code;
    }

    int getStatus() {
        return status;
    }

    /** Writes the action and its arguments to standard output. */
    public void print() {
        StringBuilder out = new StringBuilder("Action : ").append(name);
        for (Argument argument : arguments) {
            out.append("\n [").append(argument.getName()).append("] = ").append(argument.getValue());
        }
        System.out.println(out);
    }
}
