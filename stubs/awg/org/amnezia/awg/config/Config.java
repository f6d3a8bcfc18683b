// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves:
// only the members this app calls.
package org.amnezia.awg.config;

public final class Config {
    private Config() {
    }

    public static final class Builder {
        private Interface anInterface;

        public Builder setInterface(Interface anInterface) {
            this.anInterface = anInterface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            return this;
        }

        public Config build() {
            if (anInterface == null) {
                throw new IllegalArgumentException("A config needs an interface");
            }
            return new Config();
        }
    }
}
