package app.jalrera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** Sign-up, sign-in, a refused password, a backup, presence and logout through RelayApi against the relay stand-in. */
public class RelayApiTest {
    @Test
    public void signUpSignInBackupPresenceLogout() throws Exception {
        String url = relay.RelayServer.start();
        String handle = "user" + UUID.randomUUID().toString().substring(0, 8);
        try (var api = new RelayApi(url, null)) {
            var created = api.call("POST", "/auth/register", new ChatEngine.Login(handle, "twelve chars ok", null), ChatEngine.Token.class);
            var token = api.call("POST", "/auth/login", new ChatEngine.Login(handle, "twelve chars ok", created.deviceId()), ChatEngine.Token.class);
            assertEquals(created.userId(), token.userId());
            try {
                api.call("POST", "/auth/login", new ChatEngine.Login(handle, "wrong password!", null), ChatEngine.Token.class);
                throw new AssertionError("accepted a wrong password");
            } catch (Exception e) {
                assertEquals(401, ((HttpException) e).statusCode);
            }
            try (var signedIn = new RelayApi(url, token.accessToken())) {
                try {
                    signedIn.backupDownload();
                    throw new AssertionError("a backup before any upload");
                } catch (HttpException e) {
                    assertEquals(404, e.statusCode);
                }
                signedIn.backupUpload(new byte[] {1, 2, 3});
                assertArrayEquals(new byte[] {1, 2, 3}, signedIn.backupDownload());
                var contact = new ChatEngine.Contact(UUID.randomUUID(), UUID.randomUUID(), "AAAA");
                var status = signedIn.presence(new ContactPresence.Update(List.of(contact), null, 0))[0];
                assertEquals(contact, status.peer());
                assertEquals(0, status.onlineForMillis());
                assertEquals(86_399_999L, (long) status.lastSeenAgoMillis());
                assertNull(signedIn.call("POST", "/auth/logout", null, Void.class));
                try {
                    signedIn.call("GET", "/account/type", null, RemotePhotoSession.AccountType.class);
                    throw new AssertionError("a call after logout");
                } catch (Exception e) {
                    assertEquals(401, ((HttpException) e).statusCode);
                }
            }
        }
    }
}
