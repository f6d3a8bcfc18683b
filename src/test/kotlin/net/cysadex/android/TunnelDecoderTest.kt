/*
 * Checks TunnelDecoder.decode against JSON built from one field map: a complete reply fills each
 * model field, and removing any one user_info field must throw.
 */
package net.cysadex.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Job 13: TunnelDecoder.decode, a public call. */
class TunnelDecoderTest {
    private val userInfo = mapOf(
        "PrivateKey" to "cHJpdmF0ZQ==", "Address" to "10.8.0.2/32", "DNS" to "127.0.0.1",
        "Endpoint" to "127.0.0.1:51820", "AllowedIPs" to "0.0.0.0/0, ::/0, not-a-network, 10.0.0.0/33",
        "PresharedKey" to "cHJlc2hhcmVk", "PublicKey" to "cHVibGlj"
    )

    /**
     * Values go in unescaped, which works because none of them holds a quote.
     */
    private fun json(fields: Map<String, String>) =
        """{"user_info": {${fields.entries.joinToString { "\"${it.key}\": \"${it.value}\"" }}}, "server_info": {"url": "https://vpn.example"}}"""

    @Test
    fun decodeFillsTheModelAndSkipsInvalidNetworks() {
        val model = TunnelDecoder.decode(json(userInfo))
        assertEquals("cHJpdmF0ZQ==", model.privateKey)
        assertEquals("10.8.0.2/32", model.address)
        assertEquals("127.0.0.1", model.dns)
        assertEquals("127.0.0.1:51820", model.endpoint)
        assertEquals("cHJlc2hhcmVk", model.presharedKey)
        assertEquals("cHVibGlj", model.publicKey)
        assertEquals("https://vpn.example", model.url)
        // Of the four AllowedIPs entries, not-a-network and the /33 prefix, which is past IPv4's
        // 32 bits, are expected to be dropped.
        assertEquals(2, model.allowedIPs.size)
    }

    @Test
    fun aMissingFieldThrows() {
        for (field in userInfo.keys) {
            // The field name is the failure message, so a decode that does not throw names the
            // removed key.
            assertThrows(field, Exception::class.java) { TunnelDecoder.decode(json(userInfo - field)) }
        }
    }
}
