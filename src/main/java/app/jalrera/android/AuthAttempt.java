package app.jalrera.android;

import java.util.UUID;

public final class AuthAttempt {
  public final String token;
  public final boolean newAccount;
  public final GoogleSignIn.Challenge challenge;
  /**
   * The only mutable field besides errorMessage. ReactionConsumer branches on whether it is still
   * null.
   */
  public UUID userId;
  public String errorMessage;

  public AuthAttempt(String token, boolean newAccount, GoogleSignIn.Challenge challenge) {
    this.token = token;
    this.newAccount = newAccount;
    this.challenge = challenge;
  }
}
