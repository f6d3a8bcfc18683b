// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.backend;

public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    enum State {
        DOWN,
        UP
    }
}
