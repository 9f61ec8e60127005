package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.jalrera.crypto.ChatEnvelope.Expiry;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Leaving, removing members and deleting a group: the owner's through Group info in alice's app, a member's through its task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupLifecycleTest {
    /** Alice owns a group that each of the others has joined. */
    static UUID group(ChatSession alice, ChatSession... others) throws Exception {
        var id = UUID.randomUUID();
        // The group is stored in alice's vault under the name "Team" before the relay is asked for
        // it, using the same random id.
        alice.vault.transaction(new VaultTask(alice.groups, id, "Team", 11));
        var created = alice.api.call("POST", "/groups", Map.of("id", id), GroupChat.Snapshot.class);
        // The relay's snapshot is both cached and applied, so alice's local group matches what the
        // relay created.
        alice.groups.cacheSnapshot(created);
        alice.groups.applySnapshot(created);
        for (var other : others) {
            var peer = alice.resolve(other.account.handle());
            // Contacts are made in both directions before the invitation, since the invite travels
            // between peers that know each other.
            alice.vault.transaction(new PeerOperation(alice, peer, 0));
            other.vault.transaction(new PeerOperation(other, other.resolve(alice.account.handle()), 0));
            alice.sync(() -> false);
            new GroupMembersTask(alice, id, List.of(peer)).run();
            // The invitee syncs first so its copy of the group exists when find(id) looks it up
            // for the invite task.
            other.sync(() -> false);
            new GroupInviteTask(other, other.groups.find(id), 1).run();
        }
        // A last sync lets alice pick up every join before the id is returned.
        alice.sync(() -> false);
        return id;
    }

    static List<String> members(ChatSession session, UUID id) {
        // Handles are sorted, so comparisons like List.of("alice", "bob") do not depend on the
        // relay's member order.
        return session.api.call("GET", "/groups/" + id, null, GroupChat.Snapshot.class).members().stream()
                .map(GroupChat.Member::handle).sorted().toList();
    }

    static void openGroupRow(TestHost host) throws Exception {
        // Each poll idles the main looper for 250 ms, letting the list redraw until the row
        // appears.
        host.await("the group row", () -> GroupAndSettingsFlowTest.tick() && host.shows("Team"));
        host.tap("Team");
    }

    /** Opens the group from alice's chat list and its Group info from the chat's menu. */
    static void openGroupInfo(TestHost host) throws Exception {
        openGroupRow(host);
        host.tap("More");
        ContactsScreenTest.menu("Group info");
    }

    @Test
    public void invitationIsAcceptedFromTheChatList() throws Exception {
        // Here bob is the app's user and alice an in-process session, so the invitation is
        // answered through the chat list's Join rather than GroupInviteTask.
        var host = new TestHost();
        host.signUp("bob");
        var bob = host.activity.session;
        var alice = ChatSessionExchangeTest.signUp(host.url, "alice");
        var id = UUID.randomUUID();
        alice.vault.transaction(new VaultTask(alice.groups, id, "Team", 11));
        alice.groups.applySnapshot(alice.api.call("POST", "/groups", Map.of("id", id), GroupChat.Snapshot.class));
        alice.vault.transaction(new PeerOperation(alice, alice.resolve("bob"), 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));
        new GroupMembersTask(alice, id, List.of(alice.resolve("bob"))).run();
        alice.sync(() -> false);
        openGroupRow(host);
        // The identity pledge is tapped before Join.
        host.tap("I will verify the identity of the members I talk to.");
        host.tap("Join");
        host.await("the joined group", () -> host.shows("2 members"));
        // Every member, the owner and bob, must be ACTIVE at the relay once bob has joined.
        assertTrue(alice.api.call("GET", "/groups/" + id, null, GroupChat.Snapshot.class).members().stream().allMatch(m -> m.state().equals("ACTIVE")));
    }

    @Test
    public void memberLeavesAndOwnerDeletes() throws Exception {
        var host = new TestHost();
        host.signUp("alice");
        var alice = host.activity.session;
        var bob = ChatSessionExchangeTest.signUp(host.url, "bob");
        var id = group(alice, bob);
        assertEquals(List.of("alice", "bob"), members(alice, id));
        // A member's Leave removes only itself.
        new VaultTask(bob, bob.groups.find(id), id, 15).run();
        assertEquals(List.of("alice"), members(alice, id));
        // Alice syncs so her app sees bob's departure before Group info is opened.
        alice.sync(() -> false);
        // The owner's Delete removes the group at the relay (closed) and every local trace.
        openGroupInfo(host);
        host.tap("Delete group");
        // The same label is tapped a second time, on the confirmation the first tap opens.
        host.tap("Delete group");
        host.await("the deleted group", () -> alice.groups.find(id) == null);
        assertTrue(alice.api.call("GET", "/groups/" + id, null, GroupChat.Snapshot.class).closed());
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        var host = new TestHost();
        host.signUp("alice");
        // Bob and carol both join, giving three members to remove one from.
        var id = group(host.activity.session, ChatSessionExchangeTest.signUp(host.url, "bob"), ChatSessionExchangeTest.signUp(host.url, "carol"));
        assertEquals(List.of("alice", "bob", "carol"), members(host.activity.session, id));
        openGroupInfo(host);
        host.tap("Remove carol");
        // The removal is confirmed with a second tap, then the relay's member list is polled until
        // carol is gone.
        host.tap("Remove");
        host.await("carol's removal", () -> members(host.activity.session, id).equals(List.of("alice", "bob")));
    }

    /** A removed member's phone: its post is refused, the group's row goes, and its other group still receives. */
    @Test
    public void removedMemberDropsTheGroupAndKeepsReceiving() throws Exception {
        var host = new TestHost();
        host.signUp("carol");
        var carol = host.activity.session;
        var alice = ChatSessionExchangeTest.signUp(host.url, "alice");
        // Both groups carry the name "Team", so the chat list shows two rows of that name until
        // one is dropped.
        var gone = group(alice, carol);
        var kept = group(alice, carol);
        // The post's id is kept so its entry's state can be read back after the refusal.
        var post = UUID.randomUUID();
        // Carol's phone does not sync in between: it posts while it still counts itself a member.
        synchronized (carol) {
            alice.groups.removeMember(gone, carol.account.userId());
            carol.groups.send(gone, "still in?", null, Expiry.ONE_DAY, null, post, System.currentTimeMillis(), () -> { });
        }
        alice.groups.send(kept, "still here", null, Expiry.ONE_DAY, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        alice.sync(() -> false);
        host.await("the refused post", () -> "Not sent: membership changed".equals(carol.findEntry(post).state()));
        // One "Team" row left means the group carol was removed from is gone and the other
        // remains.
        host.await("one group row", () -> GroupAndSettingsFlowTest.tick() && host.texts().stream().filter("Team"::equals).count() == 1);
        host.tap("Team");
        host.await("the other group's message", () -> GroupAndSettingsFlowTest.tick() && host.shows("still here"));
    }
}
