// Stand-in for the AmneziaWG tunnel library (org.amnezia.awg), which no registry here serves.
package org.amnezia.awg.config;

import java.util.Base64;

final class Key {
    private Key() {
    }

    /** A key is the base64 of exactly 32 bytes. */
    static byte[] parse(String base64) throws ParseException {
        byte[] key;
        try {
            key = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ParseException("A key must be base64");
        }
        if (key.length != 32) {
            throw new ParseException("A key must be 32 bytes, not " + key.length);
        }
        return key;
    }
}
