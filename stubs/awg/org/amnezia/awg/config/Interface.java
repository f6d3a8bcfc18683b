// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class Interface {
    private Interface() {
    }

    public static final class Builder {
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private byte[] privateKey;
        private int junkPacketCount;
        private int junkPacketMinSize;
        private int junkPacketMaxSize;
        private final long[] magicHeaders = new long[4];

        public Builder addAddress(InetNetwork address) {
            addresses.add(address);
            return this;
        }

        public Builder addDnsServer(InetAddress dnsServer) {
            dnsServers.add(dnsServer);
            return this;
        }

        public Builder parsePrivateKey(String privateKey) throws ParseException {
            this.privateKey = Key.parse(privateKey);
            return this;
        }

        public Builder setJunkPacketCount(int junkPacketCount) {
            this.junkPacketCount = junkPacketCount;
            return this;
        }

        public Builder setJunkPacketMinSize(int junkPacketMinSize) {
            this.junkPacketMinSize = junkPacketMinSize;
            return this;
        }

        public Builder setJunkPacketMaxSize(int junkPacketMaxSize) {
            this.junkPacketMaxSize = junkPacketMaxSize;
            return this;
        }

        public Builder setInitPacketMagicHeader(long header) {
            magicHeaders[0] = header;
            return this;
        }

        public Builder setResponsePacketMagicHeader(long header) {
            magicHeaders[1] = header;
            return this;
        }

        public Builder setUnderloadPacketMagicHeader(long header) {
            magicHeaders[2] = header;
            return this;
        }

        public Builder setTransportPacketMagicHeader(long header) {
            magicHeaders[3] = header;
            return this;
        }

        public Interface build() {
            if (privateKey == null) {
                throw new IllegalArgumentException("An interface needs a private key");
            }
            return new Interface();
        }
    }
}
