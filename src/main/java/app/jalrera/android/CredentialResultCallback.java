/*
 * Adapts Credential Manager callbacks and a few unrelated helpers into one class whose behaviour
 * is picked by the integer kind fixed at construction, with target cast to whatever type that
 * branch expects. For kind 1, onResult and onError turn a get-credential outcome into either an ID
 * token or a numeric status given to a GoogleSignInCallback. For every other kind they complete a
 * CompletableFuture with TRUE on success or FALSE on a clear-credential error. sendBackspace and
 * encryptWithVaultKey cast target without looking at kind, so callers must pair each method with a
 * matching target.
 */
package app.jalrera.android;

import android.view.KeyEvent;
import android.view.View;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.CompletableFuture;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Kind picks the role and the type of target: CompletableFuture by default,
 * GoogleSignInCallback for kind 1, MainActivity, AndroidVault, or a MemoryCache for kind 4.
 */
public final class CredentialResultCallback implements VaultKeySource, CredentialManagerCallback {
    /**
     * Only the value 1 is told apart in onResult and onError; any other value takes the
     * CompletableFuture branch.
     */
    public final int kind;
    /**
     * Cast at each use, so a target of the wrong type for the method called fails with
     * ClassCastException.
     */
    public final Object target;

    public CredentialResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onError(Object object) {
        // Any kind but 1 treats the failure as a clear-credential error and completes the future
        // with FALSE instead of throwing, so the waiting code sees a plain boolean.
        switch (this.kind) {
            default: {
                ClearCredentialException clearError = (ClearCredentialException) object;
                ((CompletableFuture) this.target).complete(Boolean.FALSE);
                return;
            }
            // Kind 1 breaks out of the switch and reaches the get-credential status mapping below.
            case 1:

        }
        GetCredentialException error = (GetCredentialException) object;
        // Maps the error class to a status: cancelled gives 1, no credential 2, provider configuration
        // or unsupported 3, and anything else gives 7.
        int status = error instanceof GetCredentialCancellationException ? 1 : (error instanceof NoCredentialException ? 2 : ((error instanceof GetCredentialProviderConfigurationException || error instanceof GetCredentialUnsupportedException) ? 3 : 7));
        ((GoogleSignInCallback) this.target).reportStatus(status);
    }

    /**
     * Simulates one tap of the delete key on the message input by dispatching a down event and
     * then an up event; it returns quietly if the input view does not exist yet.
     */
    public void sendBackspace() {
        MainActivity activity = (MainActivity) target;
        View v = activity.messageInput;
        if (v == null) {
            return;
        }
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Seals plain with AES-GCM under the vault's wrapping key for the current alias and binds the
     * vault AAD, so decryption must supply that same AAD. The IV is chosen at init and read back
     * with getIV to be stored in front of the sealed bytes.
     */
    public byte[] encryptWithVaultKey(byte[] plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, AndroidVault.getWrappingKey((AndroidVault) target, AndroidVault.currentAlias("jalrera.vault.v1"), true));
        cipher.updateAAD(AndroidVault.wrapAad());
        byte[] sealed = cipher.doFinal(plain);
        // IV (12 bytes) followed by ciphertext and tag
        return ByteBuffer.allocate(sealed.length + 12).put(cipher.getIV()).put(sealed).array();
    }

    @Override
    public void onResult(Object object) {
        switch (this.kind) {
            default: {
                Void result = (Void) object;
                ((CompletableFuture) this.target).complete(Boolean.TRUE);
                return;
            }
            case 1:
        }
        // Only a CustomCredential whose type is the Google ID token type produces a token; any
        // other credential reports status 4.
        GetCredentialResponse response = (GetCredentialResponse) object;
        GoogleSignInCallback handler = (GoogleSignInCallback) this.target;

        try {
            Credential credential = response.getCredential();
            if (credential instanceof CustomCredential) {

                if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {

                    handler.onTokenReceived(GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken());
                    return;
                }
            }
            handler.reportStatus(4);
        } catch (Exception exception) {
            // An exception thrown while reading the credential or parsing it with createFrom also
            // ends as status 4, the same as an unexpected credential type.
            handler.reportStatus(4);
        }
    }

    /**
     * The no-argument form fixes kind 4 and makes a new BitmapByteCache as its own target, passing
     * the two size arguments unchanged.
     */
    public CredentialResultCallback() {
        this.kind = 4;
        this.target = new BitmapByteCache(25165824, 0);
    }
}
