/*
 * Turns a JSON string with user_info and server_info objects into a TunnelModel. Each field is
 * read as a string, so a missing key or a wrong type throws. A bad AllowedIPs entry, by contrast,
 * is only printed and skipped.
 */
package net.cysadex.android

import com.google.gson.Gson
import com.google.gson.JsonObject

import org.amnezia.awg.config.InetNetwork
import org.amnezia.awg.config.ParseException

object TunnelDecoder {
    @JvmStatic
    fun decode(jsonString: String): TunnelModel {
        val gson = Gson()
        val json = gson.fromJson(jsonString, JsonObject::class.java)

        return TunnelModel().apply {
            privateKey = json["user_info"].asJsonObject["PrivateKey"].asString
            address = json["user_info"].asJsonObject["Address"].asString
            dns = json["user_info"].asJsonObject["DNS"].asString
            endpoint = json["user_info"].asJsonObject["Endpoint"].asString

            val allowedIpsList =
                json["user_info"].asJsonObject["AllowedIPs"].asString.split(",\\s*".toRegex()).dropLastWhile { it.isEmpty() }
            for (ip in allowedIpsList) {
                try {
                    allowedIPs.add(InetNetwork.parse(ip))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }

            presharedKey = json["user_info"].asJsonObject["PresharedKey"].asString
            publicKey = json["user_info"].asJsonObject["PublicKey"].asString

            url = json["server_info"].asJsonObject["url"].asString
        }
    }
}
