// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

public final class InetEndpoint {
    private InetEndpoint() {
    }

    /** host:port, or [v6 address]:port. */
    public static InetEndpoint parse(String endpoint) throws ParseException {
        int colon = endpoint.lastIndexOf(':');
        String host = colon < 0 ? "" : endpoint.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
            InetNetwork.parseAddress(host);
        } else if (host.contains(":")) {
            throw new ParseException("An IPv6 endpoint needs brackets: " + endpoint);
        }
        if (host.isEmpty()) {
            throw new ParseException("No host in " + endpoint);
        }
        int port;
        try {
            port = Integer.parseInt(endpoint.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new ParseException("Bad port in " + endpoint);
        }
        if (port < 1 || port > 65535) {
            throw new ParseException("Port out of range in " + endpoint);
        }
        // Unlike the library's InetEndpoint, which keeps the host and port, this stub's endpoint
        // keeps neither.
        return new InetEndpoint();
    }
}
