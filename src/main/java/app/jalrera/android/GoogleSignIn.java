package app.jalrera.android;

import java.util.UUID;

/** Bodies of the relay's Google sign-in: the challenge, and its completion with the ID token. */
final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /** Body of POST /auth/google/challenge: the handle of a new account, or the account being confirmed. */
    record Start(String handle, UUID accountId) {
    }

    /** The nonce to sign in with at clientId; id names the challenge when completing it. */
    record Challenge(String clientId, String id, String nonce, long expiresAt) {
    }

    /** Body of POST /auth/google: the challenge id, Google's ID token, and whether to create the account. */
    record Completion(String challenge, String idToken, boolean register) {
    }
}
