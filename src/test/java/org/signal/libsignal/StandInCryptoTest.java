package org.signal.libsignal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord;
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage;
import org.signal.libsignal.protocol.state.SessionRecord;

public class StandInCryptoTest {
    private static final byte[] HELLO = "hello".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sessionMessagesOpenOnlyWithThePeersKeys() {
        var alice = IdentityKeyPair.generate();
        var bob = IdentityKeyPair.generate();
        var bobPreKey = IdentityKeyPair.generate();
        var aliceSession = new SessionRecord();
        aliceSession.initiate(alice, bob.getPublicKey(), 7, bobPreKey.getPublicKey(), Long.MAX_VALUE);
        var first = aliceSession.encrypt(alice, HELLO);
        assertEquals(SessionRecord.PREKEY_TYPE, first[0]);

        var mallory = IdentityKeyPair.generate();
        assertThrows(SecurityException.class, () -> new SessionRecord().decrypt(mallory, first, id -> bobPreKey));
        var bobSession = new SessionRecord(new SessionRecord().serialize());
        assertArrayEquals(HELLO, bobSession.decrypt(bob, first, id -> id == 7 ? bobPreKey : null));
        assertArrayEquals(alice.getPublicKey().serialize(), bobSession.remoteIdentity().serialize());

        var reply = new SessionRecord(bobSession.serialize()).encrypt(bob, HELLO);
        assertEquals(SessionRecord.WHISPER_TYPE, reply[0]);
        assertArrayEquals(HELLO, aliceSession.decrypt(alice, reply, id -> null));
        assertEquals(SessionRecord.WHISPER_TYPE, aliceSession.encrypt(alice, HELLO)[0]);
    }

    @Test
    public void senderKeyMessagesOpenWithTheDistributedChainOnly() {
        var own = SenderKeyRecord.generate();
        var member = new SenderKeyRecord(new SenderKeyDistributionMessage(own.distribution().serialize()));
        var message = own.encrypt(HELLO);
        assertArrayEquals(HELLO, new SenderKeyRecord(member.serialize()).decrypt(message));
        assertThrows(SecurityException.class, () -> SenderKeyRecord.generate().decrypt(message));
        message[20] ^= 1;
        assertThrows(SecurityException.class, () -> member.decrypt(message));
    }
}
