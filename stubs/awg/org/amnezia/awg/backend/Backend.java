// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.backend;

import org.amnezia.awg.config.Config;

public interface Backend {
    Tunnel.State getState(Tunnel tunnel) throws Exception;

    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
