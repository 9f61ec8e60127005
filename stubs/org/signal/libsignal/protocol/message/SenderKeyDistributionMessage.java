// Stands in for libsignal's SenderKeyDistributionMessage: what a group member sends the others so they can
// read its sender-key chain, here the 32-byte chain key followed by the X.509 Ed25519 signing key.
package org.signal.libsignal.protocol.message;

import java.util.Arrays;

public final class SenderKeyDistributionMessage {
    private final byte[] chainKey;
    private final byte[] signatureKey;

    public SenderKeyDistributionMessage(byte[] chainKey, byte[] signatureKey) {
        this.chainKey = chainKey.clone();
        this.signatureKey = signatureKey.clone();
    }

    public SenderKeyDistributionMessage(byte[] serialized) {
        if (serialized.length <= 32) {
            throw new IllegalArgumentException("Invalid distribution message");
        }
        chainKey = Arrays.copyOf(serialized, 32);
        signatureKey = Arrays.copyOfRange(serialized, 32, serialized.length);
    }

    public byte[] serialize() {
        var serialized = Arrays.copyOf(chainKey, 32 + signatureKey.length);
        System.arraycopy(signatureKey, 0, serialized, 32, signatureKey.length);
        return serialized;
    }

    public byte[] getChainKey() {
        return chainKey.clone();
    }

    public byte[] getSignatureKey() {
        return signatureKey.clone();
    }
}
