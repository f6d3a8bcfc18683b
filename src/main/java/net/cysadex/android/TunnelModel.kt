/*
 * Holds the parsed tunnel settings. The strings stay null until TunnelDecoder fills them, and
 * allowedIPs starts empty.
 */
package net.cysadex.android

import org.amnezia.awg.config.InetNetwork

class TunnelModel {
    var privateKey: String? = null
    var address: String? = null
    var dns: String? = null
    var allowedIPs: MutableList<InetNetwork> = ArrayList()
    var presharedKey: String? = null
    var publicKey: String? = null
    var endpoint: String? = null
    var url: String? = null
}
