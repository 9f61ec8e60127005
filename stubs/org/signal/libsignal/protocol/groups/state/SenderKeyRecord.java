// Stands in for libsignal's SenderKeyRecord: one member's sender-key chain in a group and its cipher, on the
// JDK. Message n is sealed with AES-GCM under HKDF-SHA256(chain key, n) and signed with the member's Ed25519
// key, so members read each other's messages but only the owner of a chain can write on it.
package org.signal.libsignal.protocol.groups.state;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.signal.libsignal.crypto.Aes256Gcm;
import org.signal.libsignal.protocol.kdf.HKDF;
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage;

public final class SenderKeyRecord {
    private static final byte[] INFO = "jalrera-sender-key".getBytes(StandardCharsets.US_ASCII);
    /**
     * The chain key never advances: every message key comes from it and the iteration, while
     * libsignal ratchets its chain key forward and discards the old ones.
     */
    private final byte[] chainKey;
    private final PublicKey signatureKey;
    // Null for a chain received from another member.
    private final PrivateKey signaturePrivateKey;
    private int iteration;

    private SenderKeyRecord(byte[] chainKey, PublicKey signatureKey, PrivateKey signaturePrivateKey, int iteration) {
        this.chainKey = chainKey;
        this.signatureKey = signatureKey;
        this.signaturePrivateKey = signaturePrivateKey;
        this.iteration = iteration;
    }

    /** A new own chain: a random chain key and a fresh Ed25519 signing pair. */
    public static SenderKeyRecord generate() {
        try {
            var chainKey = new byte[32];
            new SecureRandom().nextBytes(chainKey);
            var pair = KeyPairGenerator.getInstance("Ed25519", "SunEC").generateKeyPair();
            return new SenderKeyRecord(chainKey, pair.getPublic(), pair.getPrivate(), 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another member's chain, from its distribution message. */
    public SenderKeyRecord(SenderKeyDistributionMessage message) {
        this(message.getChainKey(), publicKey(message.getSignatureKey()), null, 0);
    }

    public SenderKeyRecord(byte[] serialized) {
        try {
            var in = new DataInputStream(new ByteArrayInputStream(serialized));
            chainKey = read(in);
            signatureKey = publicKey(read(in));
            var privateKey = read(in);
            signaturePrivateKey = privateKey.length == 0 ? null
                    : KeyFactory.getInstance("Ed25519", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            iteration = in.readInt();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid sender key record", e);
        }
    }

    /**
     * Uses its own length-prefixed layout, not libsignal's protobuf record, and keeps one chain
     * only where libsignal keeps several states.
     */
    public byte[] serialize() {
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        try {
            write(out, chainKey);
            write(out, signatureKey.getEncoded());
            write(out, signaturePrivateKey == null ? new byte[0] : signaturePrivateKey.getEncoded());
            out.writeInt(iteration);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public SenderKeyDistributionMessage distribution() {
        return new SenderKeyDistributionMessage(chainKey, signatureKey.getEncoded());
    }

    /** Seals and signs the next iteration: iteration | nonce | ciphertext | 64-byte signature. */
    public byte[] encrypt(byte[] plaintext) {
        if (signaturePrivateKey == null) {
            throw new IllegalStateException("Not an own sender key");
        }
        // Encryption sits on the record here; in libsignal GroupCipher does it, with AES-CBC and a
        // Curve25519 signature.
        var header = ByteBuffer.allocate(4).putInt(iteration++).array();
        var message = Aes256Gcm.seal(messageKey(header), header, plaintext);
        try {
            var signer = Signature.getInstance("Ed25519", "SunEC");
            signer.initSign(signaturePrivateKey);
            signer.update(message);
            var signature = signer.sign();
            var signed = Arrays.copyOf(message, message.length + signature.length);
            System.arraycopy(signature, 0, signed, message.length, signature.length);
            return signed;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the chain owner's signature, then opens the message. */
    public byte[] decrypt(byte[] message) {
        int signed = message.length - 64;
        if (signed < 4 + 12 + 16) {
            throw new SecurityException("Malformed sender key message");
        }
        try {
            var verifier = Signature.getInstance("Ed25519", "SunEC");
            verifier.initVerify(signatureKey);
            verifier.update(message, 0, signed);
            if (!verifier.verify(message, signed, 64)) {
                throw new SecurityException("Bad sender key signature");
            }
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Bad sender key signature", e);
        }
        // No iteration is remembered on receipt, so a repeated message opens again, whereas
        // libsignal rejects duplicates.
        return Aes256Gcm.open(messageKey(Arrays.copyOf(message, 4)), message, 4, signed);
    }

    private byte[] messageKey(byte[] iteration) {
        var info = ByteBuffer.allocate(INFO.length + 4).put(INFO).put(iteration).array();
        return HKDF.deriveSecrets(chainKey, info, 32);
    }

    private static PublicKey publicKey(byte[] encoded) {
        try {
            return KeyFactory.getInstance("Ed25519", "SunEC").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid signature key", e);
        }
    }

    private static byte[] read(DataInputStream in) throws IOException {
        var bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return bytes;
    }

    private static void write(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    // Only the library-glue files call this.
    public static Object f(SenderKeyRecord record) {
        return record.serialize();
    }
}
