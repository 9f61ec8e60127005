package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.jalrera.crypto.ChatEnvelope;
import com.google.gson.Gson;
import java.util.List;
import java.util.UUID;
import org.junit.Test;

/** The engine and group records as the vault keeps them (JSON) and as their callers read them. */
public class ChatEngineTest {
    private final UUID self = UUID.randomUUID(), peer = UUID.randomUUID(), album = UUID.randomUUID();

    @Test
    public void directEntryKnowsItsSenderAndKeepsFieldsThroughJson() {
        var sent = new ChatEngine.Entry(UUID.randomUUID(), peer, 5000L, ChatEnvelope.Expiry.VIEW_ONCE, true, false, "PENDING", self);
        var received = new ChatEngine.Entry(UUID.randomUUID(), peer, 5000L, ChatEnvelope.Expiry.VIEW_ONCE, false, true, "DELIVERED", self);
        assertEquals(self, sent.senderId());
        assertEquals(peer, received.senderId());
        assertNull(sent.groupEpoch());

        var read = received.withState("READ")
                .withPhoto(ChatEngine.PhotoInfo.of(new ChatEnvelope.Image(new byte[32], new byte[12], album, 2), null));
        assertEquals("READ", read.state());
        assertEquals(album, read.album().id());
        assertEquals(received.id(), read.id());
        assertNull(ChatEngine.PhotoInfo.of(null, null));

        var gson = new Gson();
        assertEquals(read, gson.fromJson(gson.toJson(read), ChatEngine.Entry.class));
    }

    @Test
    public void peerNamePrefersNicknameThenDisplayNameThenUsername() {
        assertEquals("Bee", new ChatEngine.Peer(peer, null, "k", "Bee", "bob", "Bob").name());
        assertEquals("Bob", new ChatEngine.Peer(peer, null, "k", null, "bob", "Bob").name());
        var plain = new ChatEngine.Peer(peer, null, "k", null, "bob", null);
        assertEquals("bob", plain.name());
        assertEquals("bob", plain.username());
        assertNull(plain.profileName());
    }

    @Test
    public void snapshotHelpersMatchActiveMembersAndIds() {
        var active = new GroupChat.Member(self, UUID.randomUUID(), "k", "me", null, "ACTIVE", 0L);
        var invited = new GroupChat.Member(peer, UUID.randomUUID(), "k", "bob", null, "INVITED", 9L);
        var snapshot = new GroupChat.Snapshot(UUID.randomUUID(), self, 1L, UUID.randomUUID(), false, List.of(active, invited));
        assertEquals(snapshot.active(), snapshot.members().stream().filter(GroupChat.Snapshot::isActiveMember).toList());
        assertTrue(GroupChat.Snapshot.isRosterActive(active));
        assertFalse(GroupChat.Snapshot.isRosterActive(invited));
        assertTrue(GroupChat.Snapshot.isMemberWithId(peer, invited));
        assertEquals("Group member is missing", GroupChat.Snapshot.missingMemberError().getMessage());
    }
}
