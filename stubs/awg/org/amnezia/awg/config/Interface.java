// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

import java.net.InetAddress;

public final class Interface {
    private Interface() {
    }

    public static final class Builder {
        // The addresses, DNS servers and AmneziaWG settings configure no device here, so only the
        // private key is kept.
        private byte[] privateKey;

        public Builder addAddress(InetNetwork address) {
            return this;
        }

        public Builder addDnsServer(InetAddress dnsServer) {
            return this;
        }

        public Builder parsePrivateKey(String privateKey) throws ParseException {
            this.privateKey = Key.parse(privateKey);
            return this;
        }

        public Builder setJunkPacketCount(int junkPacketCount) {
            return this;
        }

        public Builder setJunkPacketMinSize(int junkPacketMinSize) {
            return this;
        }

        public Builder setJunkPacketMaxSize(int junkPacketMaxSize) {
            return this;
        }

        public Builder setInitPacketMagicHeader(long header) {
            return this;
        }

        public Builder setResponsePacketMagicHeader(long header) {
            return this;
        }

        public Builder setUnderloadPacketMagicHeader(long header) {
            return this;
        }

        public Builder setTransportPacketMagicHeader(long header) {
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
