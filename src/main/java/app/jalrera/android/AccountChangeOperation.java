/*
 * Runs one account change against a signed-in ChatSession, with mode choosing between a username
 * rename, a profile text edit and a password-confirmed deletion. run() makes the network change
 * and applies the server's answer to the session. execute() is the SecureVault operation, and it
 * removes the vault entry whose key is value.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.nio.charset.StandardCharsets;

// Mode 0 changes the username, mode 1 the profile text, and any other mode
// confirms account deletion with the account password.
public final class AccountChangeOperation implements ThrowingRunnable, SecureVault.Operation {
    /**
     * Only 0 and 1 have their own branches in run(); every other value takes the deletion branch.
     */
    public final int mode;

    public final ChatSession session;

    /**
     * Holds the new handle, the new profile text or the account password, depending on mode;
     * execute() also uses it as a vault key.
     */
    public final String value;

    public AccountChangeOperation(ChatSession session, String value, int mode) {
        this.mode = mode;
        this.session = session;
        this.value = value;
    }

    @Override public void run() throws HttpException, FatalSendException {
        switch (mode) {
            case 0: {
                String handle = ChatSession.normalizeHandle(value);
                if (!session.isSignedIn()) {
                    throw new SecurityException("Sign in before changing your username");
                }
                ChatEngine.Username usernameResult =
                        session.api.call("PATCH", "/account/username", new ChatEngine.UsernameChange(handle), ChatEngine.Username.class);
                // The server's answer must name the same user id and exactly the normalized handle
                // that was sent, or nothing is applied to the session.
                if (usernameResult == null
                        || !session.account.userId().equals(usernameResult.userId())
                        || !handle.equals(usernameResult.handle())) {
                    throw new SecurityException("Username update did not match");
                }
                session.applyProfile(new ChatEngine.Profile(usernameResult.userId(), usernameResult.handle(), null));
                break;
            }
            case 1: {
                String text = ChatSession.normalizeProfileText(value, false);
                if (!session.isSignedIn()) {
                    throw new SecurityException("Sign in before editing your profile");
                }
                session.applyProfile(session.api.call("PATCH", "/account/profile",
                        new ChatEngine.ProfileChange(text), ChatEngine.Profile.class));
                break;
            }
            default: {
                ChatEngine.Account account = session.auth.currentAccount(false);
                // Accounts signed in through Google are stopped here, before the password is
                // checked.
                if (session.auth.usesGoogleSignIn()) {
                    throw new SecurityException("Confirm deletion with Google");
                }
                // These checks run before any network call. Example: 20 three-byte characters are
                // 60 bytes and pass, but 25 of them are 75 bytes and are refused even though 25
                // characters is within 64.
                if (value == null || value.length() < 12 || value.length() > 64
                        || value.getBytes(StandardCharsets.UTF_8).length > 72) {
                    throw new IllegalArgumentException("Enter your account password");
                }
                // Log in again with the password; the client is closed afterwards.
                try (RelayApi loginApi = session.apiFactory.apply(account.origin())) { session.auth.confirmDeletion(account, loginApi, loginApi.call("POST", "/auth/login", new ChatEngine.Login(account.handle(), value, null), ChatEngine.Token.class)); }
                break;
            }
        }
    }

    @Override public Object execute() {
        session.vault.remove(value); return null;
    }
}
