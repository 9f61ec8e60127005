// Stands in for libsignal's SessionRecord: the 1:1 session with one peer and its cipher, on the JDK. A
// session starts from the peer's identity key and pre-key with three X25519 agreements and a fresh base key;
// HKDF-SHA256 gives a chain per direction and a key per message, and AES-GCM seals each message.
package org.signal.libsignal.protocol.state;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import org.signal.libsignal.crypto.Aes256Gcm;
import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.kdf.HKDF;

public final class SessionRecord {
    public static final int WHISPER_TYPE = 2;
    public static final int PREKEY_TYPE = 3;
    private static final byte[] SESSION_INFO = "jalrera-session".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] MESSAGE_INFO = "jalrera-message".getBytes(StandardCharsets.US_ASCII);

    // The first state sends. Up to four older ones stay to read what the peer sent on them, for example when
    // both sides started a session at once.
    private final List<State> states = new ArrayList<>();

    private static final class State {
        byte[] baseKey;
        byte[] remoteIdentity;
        byte[] sendChain;
        byte[] receiveChain;
        int counter;
        // The pre-key this side started from, until the peer first answers on this state; -1 after.
        int preKeyId = -1;
        long preKeyExpiresAt;
    }

    public SessionRecord() {
    }

    public SessionRecord(byte[] serialized) {
        try {
            var in = new DataInputStream(new ByteArrayInputStream(serialized));
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                var state = new State();
                state.baseKey = read(in);
                state.remoteIdentity = read(in);
                state.sendChain = read(in);
                state.receiveChain = read(in);
                state.counter = in.readInt();
                state.preKeyId = in.readInt();
                state.preKeyExpiresAt = in.readLong();
                states.add(state);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid session record", e);
        }
    }

    public byte[] serialize() {
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        try {
            out.writeByte(states.size());
            for (var state : states) {
                write(out, state.baseKey);
                write(out, state.remoteIdentity);
                write(out, state.sendChain);
                write(out, state.receiveChain);
                out.writeInt(state.counter);
                out.writeInt(state.preKeyId);
                out.writeLong(state.preKeyExpiresAt);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** True when the session can send at now: the peer has answered on it, or its pre-key is unexpired. */
    public boolean hasSenderChain(Instant now) {
        return !states.isEmpty()
                && (states.get(0).preKeyId < 0 || now.toEpochMilli() < states.get(0).preKeyExpiresAt);
    }

    public IdentityKey remoteIdentity() {
        return new IdentityKey(states.get(0).remoteIdentity);
    }

    /** Starts a sending state from the peer's identity key and its pre-key (id, public key, expiry). */
    public void initiate(IdentityKeyPair self, IdentityKey peer, int preKeyId, IdentityKey preKey, long expiresAt) {
        var base = IdentityKeyPair.generate();
        var state = state(base.getPublicKey().serialize(), peer.serialize(),
                secrets(self.agree(preKey), base.agree(peer), base.agree(preKey)), true);
        state.preKeyId = preKeyId;
        state.preKeyExpiresAt = expiresAt;
        promote(state);
    }

    /**
     * Encrypts for the peer. The message is type | base key | counter, then for PREKEY_TYPE the pre-key id and
     * the sender's identity key, then the sealed text; its first byte is the type.
     */
    public byte[] encrypt(IdentityKeyPair self, byte[] plaintext) {
        var state = states.get(0);
        var header = new ByteArrayOutputStream();
        var out = new DataOutputStream(header);
        try {
            out.writeByte(state.preKeyId < 0 ? WHISPER_TYPE : PREKEY_TYPE);
            write(out, state.baseKey);
            out.writeInt(state.counter);
            if (state.preKeyId >= 0) {
                out.writeInt(state.preKeyId);
                write(out, self.getPublicKey().serialize());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Aes256Gcm.seal(messageKey(state.sendChain, state.counter++), header.toByteArray(), plaintext);
    }

    /**
     * Decrypts a message from the peer. A PREKEY_TYPE message on a new base key starts a state with the own
     * pre-key that preKeys returns for its id (null when unknown). The state that decrypted becomes the first.
     */
    public byte[] decrypt(IdentityKeyPair self, byte[] message, IntFunction<IdentityKeyPair> preKeys) {
        try {
            var in = new DataInputStream(new ByteArrayInputStream(message));
            int type = in.readUnsignedByte();
            var baseKey = read(in);
            int counter = in.readInt();
            var state = states.stream().filter(s -> Arrays.equals(s.baseKey, baseKey)).findFirst().orElse(null);
            if (type == PREKEY_TYPE) {
                int preKeyId = in.readInt();
                var sender = read(in);
                if (state == null) {
                    var preKey = preKeys.apply(preKeyId);
                    if (preKey == null) {
                        throw new SecurityException("Unknown pre-key " + preKeyId);
                    }
                    var senderKey = new IdentityKey(sender);
                    var base = new IdentityKey(baseKey);
                    state = state(baseKey, sender,
                            secrets(preKey.agree(senderKey), self.agree(base), preKey.agree(base)), false);
                }
            }
            if (state == null) {
                throw new SecurityException("No session for this message");
            }
            var plaintext = Aes256Gcm.open(messageKey(state.receiveChain, counter), message,
                    message.length - in.available(), message.length);
            state.preKeyId = -1;
            promote(state);
            return plaintext;
        } catch (IOException e) {
            throw new SecurityException("Malformed message", e);
        }
    }

    private static byte[] secrets(byte[] first, byte[] second, byte[] third) {
        var material = ByteBuffer.allocate(first.length + second.length + third.length)
                .put(first).put(second).put(third).array();
        return HKDF.deriveSecrets(material, SESSION_INFO, 64);
    }

    // The initiator sends on the first half of the secrets and receives on the second; the responder the reverse.
    private static State state(byte[] baseKey, byte[] remoteIdentity, byte[] secrets, boolean initiator) {
        var state = new State();
        state.baseKey = baseKey;
        state.remoteIdentity = remoteIdentity;
        state.sendChain = Arrays.copyOfRange(secrets, initiator ? 0 : 32, initiator ? 32 : 64);
        state.receiveChain = Arrays.copyOfRange(secrets, initiator ? 32 : 0, initiator ? 64 : 32);
        return state;
    }

    private static byte[] messageKey(byte[] chain, int counter) {
        var info = ByteBuffer.allocate(MESSAGE_INFO.length + 4).put(MESSAGE_INFO).putInt(counter).array();
        return HKDF.deriveSecrets(chain, info, 32);
    }

    private void promote(State state) {
        states.remove(state);
        states.add(0, state);
        if (states.size() > 5) {
            states.remove(5);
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

    // Only the library-glue files call these.
    public static Object a(SessionRecord record, Instant now) {
        return record.hasSenderChain(now);
    }

    public static Object R(Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
