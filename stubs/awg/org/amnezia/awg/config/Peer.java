// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Peer {
    private Peer() {
    }

    public static final class Builder {
        private final List<InetNetwork> allowedIps = new ArrayList<>();
        private InetEndpoint endpoint;
        private byte[] preSharedKey;
        private byte[] publicKey;

        public Builder addAllowedIps(Collection<InetNetwork> allowedIps) {
            this.allowedIps.addAll(allowedIps);
            return this;
        }

        public Builder setEndpoint(InetEndpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder parsePreSharedKey(String preSharedKey) throws ParseException {
            this.preSharedKey = Key.parse(preSharedKey);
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
