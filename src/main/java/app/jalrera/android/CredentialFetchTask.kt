/*
 * Starts one Google sign-in attempt for a challenge held in a shared reference, and arms that
 * attempt's expiry timer. run turns the challenge into an AuthAttempt, publishes it on the
 * activity as the pending sign-in, and hands a one-option credential request to the Credential
 * Manager, whose result goes to a GoogleSignInCallback bound to that same attempt. The activity's
 * cancellation signal and the delayed AuthAttemptTask are set up after the request is issued,
 * whether or not issuing it threw.
 */
package app.jalrera.android

import android.content.MutableContextWrapper
import android.os.CancellationSignal
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.max

// Requests a sign-in credential for the pending challenge and schedules the attempt's timeout.
class CredentialFetchTask(
    val activity: MainActivity,
    val origin: String,
    val newAccount: Boolean,
    val challengeRef: AtomicReference<Any?>,
    val requestId: UUID?
) : Runnable {
    override fun run() {
        // The cast sits outside the try, so a reference that does not hold a
        // GoogleSignIn.Challenge fails the whole run instead of reporting a status.
        val challenge = challengeRef.get() as GoogleSignIn.Challenge
        val attempt = AuthAttempt(origin, newAccount, challenge).apply { this.userId = requestId }
        // The attempt is stored before the request goes out, so the result callback and the
        // timeout task both find the same pending attempt.
        activity.pendingSignIn = attempt
        activity.setBusy(false)
        val callback = GoogleSignInCallback(activity, attempt)
        val cancellation = CancellationSignal()
        try {
            val serverClientId = challenge.clientId()
            val nonce = challenge.nonce()
            // The second argument is passed as null; the server client id and nonce both come from
            // the challenge.
            val option = GetSignInWithGoogleOption(serverClientId, null, nonce)
            val options = ArrayList<GetSignInWithGoogleOption>()
            options.add(option)
            val request = GetCredentialRequest(options.toList())
            val context = MutableContextWrapper(activity)
            val executor = activity.mainExecutor
            val step = CredentialResultCallback(callback, 1) as androidx.credentials.CredentialManagerCallback<androidx.credentials.GetCredentialResponse, androidx.credentials.exceptions.GetCredentialException>
            val provider = CredentialManager.create(context)
            // With no provider, the error goes to the same result callback that an async failure
            // would reach.
            if (provider == null) {
                step.onError(GetCredentialProviderConfigurationException("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"))
            } else {
                provider.getCredentialAsync(
                    context,
                    request,
                    cancellation,
                    executor,
                    step
                )
            }
        } catch (ex: RuntimeException) {
            // Any runtime failure while building or sending the request is reported to the
            // callback as status 3.
            callback.reportStatus(3)
        }
        activity.authCancellation = cancellation
        // The delay is the time left until the challenge expires, with a floor of 1 ms. For
        // example, 4000 ms left gives a 4000 ms delay, and an already-past expiry gives 1 ms.
        activity.handler.postDelayed(AuthAttemptTask(activity, attempt, 1), max(1L, attempt.challenge.expiresAt() - System.currentTimeMillis()))
    }
}
