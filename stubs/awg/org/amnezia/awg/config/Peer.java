// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

import java.util.Collection;

public final class Peer {
    private Peer() {
    }

    public static final class Builder {
        // The allowed IPs, endpoint and preshared key configure no device here, so only the public
        // key is kept.
        private byte[] publicKey;

        public Builder addAllowedIps(Collection<InetNetwork> allowedIps) {
            return this;
        }

        public Builder setEndpoint(InetEndpoint endpoint) {
            return this;
        }

        public Builder parsePreSharedKey(String preSharedKey) throws ParseException {
            Key.parse(preSharedKey);
            return this;
        }

        public Builder parsePublicKey(String publicKey) throws ParseException {
            this.publicKey = Key.parse(publicKey);
            return this;
        }

        public Peer build() {
            if (publicKey == null) {
                throw new IllegalArgumentException("A peer needs a public key");
            }
            return new Peer();
        }
    }
}
