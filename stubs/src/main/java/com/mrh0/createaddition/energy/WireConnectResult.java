// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy;

/** What laying a wire came to, with the message the spool shows. */
public enum WireConnectResult {
    LINK("Connected"),
    EXISTS("These are already connected"),
    TOO_LONG("The wire is too long"),
    INVALID("Can't connect these");

    private final String message;

    WireConnectResult(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
