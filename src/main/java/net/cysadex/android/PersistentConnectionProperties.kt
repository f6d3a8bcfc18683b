package net.cysadex.android

import org.amnezia.awg.backend.GoBackend

/**
 * Holds the shared backend and tunnel through the single instance below.
 */
class PersistentConnectionProperties {

    /**
     * Stays null until activity_main first assigns it.
     */
    var backend: GoBackend? = null
    private var tunnel: WgTunnel? = null

    companion object {
        private var mInstance: PersistentConnectionProperties? = null

        // Lazily created shared instance
        @JvmStatic
        @Synchronized
        fun getInstance(): PersistentConnectionProperties? {
            if (mInstance == null) {
                mInstance = PersistentConnectionProperties()
            }
            return mInstance
        }
    }

    fun getTunnel(): WgTunnel? {
        // A missing tunnel is recreated on first access
        try {
            // Reading the name is only a null check. After the first call the same tunnel is
            // returned every time.
            tunnel!!.name
        } catch (e: NullPointerException) {
            tunnel = WgTunnel()
        }
        return tunnel
    }
}
