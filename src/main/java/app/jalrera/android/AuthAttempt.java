package app.jalrera.android;

import java.util.UUID;

public final class AuthAttempt {
  public final String origin;
  public final boolean newAccount;
  public final GoogleSignIn.Challenge challenge;
  /**
   * The only mutable field besides idToken. ReactionConsumer branches on whether it is still
   * null.
   */
  public UUID userId;
  public String idToken;

  public AuthAttempt(String origin, boolean newAccount, GoogleSignIn.Challenge challenge) {
    this.origin = origin;
    this.newAccount = newAccount;
    this.challenge = challenge;
  }
}
