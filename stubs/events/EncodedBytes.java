// Stands in for datatransport's EncodedPayload under a renamed package (glue only).
package events;

import transport.EncodedName;

public final class EncodedBytes {
    public final EncodedName encoding;
    public final byte[] bytes;

    public EncodedBytes(EncodedName encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
