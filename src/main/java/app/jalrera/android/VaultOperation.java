/*
 * A SecureVault operation whose kind picks the work done when the vault executes it. Kind 0
 * generates a fallback pre-key from value, read as epoch milliseconds, and the Instant payload,
 * saves it under fallback-key and returns it. Any other kind saves value together with the photo
 * bytes under profile-photo and returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.io.Serializable;
import java.time.Instant;

public final class VaultOperation implements SecureVault.Operation {
  public VaultOperation(Object target, long value, Serializable payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
    this.payload = payload;
  }

  @Override
  public Object execute() {
    switch (kind) {
      case 0 -> {
        var session = (ChatSession) target;
        var expiry = (Instant) payload;
        var engine = session.signal;
        var fallback = engine.generateFallbackPreKey(Instant.ofEpochMilli(value), expiry);
        var fallbackKey = new ChatEngine.FallbackKey(fallback, expiry.toEpochMilli());
        session.save(fallbackKey, "fallback-key");
        return fallbackKey;
      }
      default -> {
        var index = (ProfilePhotoSync) target;
        var photo = (byte[]) payload;
        index.save(new ProfilePhotos.Own(value, photo), "profile-photo");
        return null;
      }
    }
  }

  // 0 creates a fallback pre-key, other values store the own profile photo
  public final int kind;
  public final Object target;
  public final long value;
  public final Serializable payload;
}
