/*
 * A task body like Runnable's, but allowed to throw the checked exceptions raised by network
 * calls, interrupted waits, chat errors and Java key store and cipher calls; implementations such
 * as AccountTask may declare any subset of them.
 */
package app.jalrera.android;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface ThrowingRunnable {
  void run() throws ChatException, IOException, InterruptedException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
