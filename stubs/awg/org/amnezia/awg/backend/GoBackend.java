// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves.
// A plain stand-in for the VPN device: it opens no interface, it only keeps each tunnel's state.
package org.amnezia.awg.backend;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.amnezia.awg.config.Config;

public final class GoBackend implements Backend {
    private final Map<Tunnel, Tunnel.State> states = new HashMap<>();

    public GoBackend(Context context) {
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        Tunnel.State state = states.get(tunnel);
        return state == null ? Tunnel.State.DOWN : state;
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        if (getState(tunnel) != state) {
            states.put(tunnel, state);
            tunnel.onStateChange(state);
        }
        return state;
    }

    public static class VpnService extends android.net.VpnService {
    }
}
