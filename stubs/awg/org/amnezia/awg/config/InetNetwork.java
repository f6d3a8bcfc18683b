// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

import java.net.Inet4Address;
import java.net.InetAddress;

public final class InetNetwork {
    private InetNetwork() {
    }

    /** An address with an optional /prefix, which must fit the address family. */
    public static InetNetwork parse(String network) throws ParseException {
        int slash = network.indexOf('/');
        String host = slash < 0 ? network : network.substring(0, slash);
        InetAddress address = parseAddress(host);
        int bits = address instanceof Inet4Address ? 32 : 128;
        int mask = bits;
        if (slash >= 0) {
            try {
                mask = Integer.parseInt(network.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new ParseException("Bad prefix in " + network);
            }
            if (mask < 0 || mask > bits) {
                throw new ParseException("Prefix out of range in " + network);
            }
        }
        return new InetNetwork();
    }

    /** Numeric addresses only, so that parsing never looks a name up. */
    static InetAddress parseAddress(String host) throws ParseException {
        boolean v4 = host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        boolean v6 = host.contains(":") && host.matches("[0-9A-Fa-f:.%]+");
        if (!v4 && !v6) {
            throw new ParseException("Not a numeric address: " + host);
        }
        try {
            return InetAddress.getByName(host);
        } catch (Exception e) {
            throw new ParseException("Not an address: " + host);
        }
    }
}
