// Stand-in for the platform's short unique id: a fresh 16-character text per create().
package kd.bos.dataentity.utils;

import java.util.UUID;

public class Uuid16 {

    private final String text;

    private Uuid16(String text) {
        this.text = text;
    }

    public static Uuid16 create() {
        UUID uuid = UUID.randomUUID();
        long bits = uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
        return new Uuid16(String.format("%016x", bits));
    }

    @Override
    public String toString() {
        return text;
    }
}
