/*
 * Tunnel with a fixed name that ignores every state change it receives.
 */
package net.cysadex.android

import org.amnezia.awg.backend.Tunnel

class WgTunnel : Tunnel {
    override fun getName(): String {
        return "CysaDex"
    }

    override fun onStateChange(newState: Tunnel.State) {
        // State changes are ignored
    }
}
