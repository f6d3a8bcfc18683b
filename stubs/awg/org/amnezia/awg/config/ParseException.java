// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
