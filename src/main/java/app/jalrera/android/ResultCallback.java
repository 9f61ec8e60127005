/*
 * Receives a yes-or-no outcome; the receiver may throw HttpException.
 */
package app.jalrera.android;

public interface ResultCallback {
  void onResult(boolean value) throws HttpException;
}
