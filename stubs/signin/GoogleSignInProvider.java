/*
 * Stands in for Google sign-in on the phone (Credential Manager's Google Play services provider and
 * the Google account picker, which are not available here). It is the credential provider that
 * CredentialProviderFactory finds through the manifest's CREDENTIAL_PROVIDER_KEY meta-data, and it
 * answers a Sign in with Google request with a Google ID token credential for the request's client
 * id and nonce: an unsigned JWT whose claims are aud = client id, sub = the test Google account,
 * nonce and exp. The relay stand-in accepts such a token for a live challenge.
 */
package signin;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class GoogleSignInProvider implements CredentialProvider {
    /** The Google account the picker hands out; tests may change it. */
    public static volatile String subject = "100000000000000000001";
    public static volatile String email = "tester@gmail.example";

    public GoogleSignInProvider(Context context) {
    }

    @Override public boolean isAvailableOnDevice() {
        return true;
    }

    @Override public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancel, Executor executor,
                                          CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        for (var option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption google) {
                var claims = new JsonObject();
                claims.addProperty("aud", google.getServerClientId());
                claims.addProperty("sub", subject);
                claims.addProperty("email", email);
                claims.addProperty("nonce", google.getNonce());
                claims.addProperty("exp", System.currentTimeMillis() / 1000 + 600);
                var encoder = Base64.getUrlEncoder().withoutPadding();
                String token = encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
                var credential = new GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new NoCredentialException("No Google account")));
    }

    @Override public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancel, Executor executor,
                                             CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Not offered")));
    }

    @Override public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel, Executor executor,
                                            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
