/*
 * Runs a password sign-in or registration for a ChatSession. It refuses accounts that require
 * Google sign-in or belong to another server, and it checks the password length. It then replaces
 * the session's RelayApi with a fresh client for serverUrl, posts the credentials and hands the
 * returned token to completeSignIn. A 401 login for a stored account that isn't enrolled is
 * retried once without the device id.
 */
package app.jalrera.android

import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class AuthTask(
    private val activity: MainActivity,
    private val session: ChatSession,
    private val serverUrl: String,
    private val handle: String,
    private val password: String,
    private val register: Boolean,
    private val rememberDevice: Boolean
) : ThrowingRunnable {
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        CertificateException::class
    )
    override fun run() {
        // Marks the sign-in as started before any check below can throw.
        session.signInState.begin()
        session.prepareSignIn()
        if (session.requiresGoogleSignIn()) {
            throw SecurityException("Use Google sign-in for this account")
        }
        val account = session.account
        if (account != null) {
            // A signed-in account may only sign in again on the server it belongs to.
            val url = serverUrl.toHttpUrl()
            if (account.origin() != url.toString()) {
                throw SecurityException("Sign out before switching accounts")
            }
        }
        val normalized: String = ChatSession.normalizeHandle(handle)
        // The limits are 12 to 64 characters and at most 72 UTF-8 bytes, so 64 characters of two
        // bytes each (128 bytes) are rejected.
        if (password.length < 12 || password.length > 64 || password.toByteArray(
                StandardCharsets.UTF_8
            ).size > 72
        ) {
            throw IllegalArgumentException("Use a valid handle and a 12-64 character password")
        }
        // The old client is closed before the new one replaces it on the session.
        session.api?.close()
        val api = RelayApi(serverUrl, null)
        session.api = api
        // A cancel that arrived while this task was setting up is applied to the new client as
        // well.
        if (session.cancelled) {
            api.cancelRequests()
        }
        val deviceId: UUID? = session.account?.deviceId()
        val response: ChatEngine.Token = try {
            session.api!!.call(
                "POST",
                if (register) "/auth/register" else "/auth/login",
                ChatEngine.Login(
                    normalized, password,
                    deviceId
                ),
                ChatEngine.Token::class.java
            )
        } catch (error: HttpException) {
            val current = session.account
            // Only a 401 on login for a stored account that isn't enrolled reaches the retry;
            // every other failure is rethrown.
            if (register || error.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED
                || current == null || current.enrolled()
            ) throw error
            // An account that is not enrolled yet retries the login without its device id.
            session.api!!.call(
                "POST", "/auth/login",
                ChatEngine.Login(
                    normalized, password,
                    null
                ),
                ChatEngine.Token::class.java
            )
        }
        session.completeSignIn(
            response, normalized, deviceId, rememberDevice,
            false
        )
        // A registration with the agreement ticked records the terms version it agreed to.
        if (register && rememberDevice) session.vault.transaction(BlockListTask(session.blockList, 0))
        // The sign-in state is finished only while the sign-in screen is showing.
        if (activity.signInShown) session.signInState.finish()
    }
}
