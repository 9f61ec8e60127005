/*
 * Fetches a signed settings document over HTTP and turns it into a checked RemoteSettings.Settings
 * value. fetch returns the raw bytes of a size-capped JSON reply, and parseSettings takes such
 * bytes along with a key map that parseKeyList builds from text. parseSettings checks the outer
 * envelope (v, key, sig, payload), verifies an ECDSA signature over SIGNATURE_CONTEXT followed by
 * the decoded payload, and only then parses the payload's fields and time window. Every rejection
 * in parseSettings and its helpers is raised as NetworkIOException with a short reason code such
 * as SIZE, KEY, SIGNATURE or FIELD. close tears down only the private dispatcher and pool of the
 * derived client.
 */
package app.jalrera.android

import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import java.io.IOException
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Wraps a caller-supplied OkHttpClient and the address it reads settings from, and must be closed
 * to release the derived client's threads and connections.
 */
class RemoteSettingsFetcher(
    client: OkHttpClient,
    val settingsUrl: String,
) : AutoCloseable {
    /**
     * The derived client speaks HTTP/1.1 only and never follows redirects, retries or stores
     * cookies. A 3xx reply therefore reaches fetch and fails its 200 check instead of being
     * followed.
     * Its own dispatcher and connection pool let close() leave the given client working.
     */
    val httpClient = client.newBuilder().apply {
        dispatcher(Dispatcher())
        connectionPool(ConnectionPool())
        protocols(listOf(Protocol.HTTP_1_1))
        followRedirects(false)
        followSslRedirects(false)
        retryOnConnectionFailure(false)
        cookieJar(CookieJar.NO_COOKIES)
        // Connect and write give up after 3 seconds and each read waits at most 6 seconds, so a
        // stalled server fails fetch with an IOException rather than blocking indefinitely.
        connectTimeout(3, TimeUnit.SECONDS)
        writeTimeout(3, TimeUnit.SECONDS)
        readTimeout(6, TimeUnit.SECONDS)
    }.build()

    /**
     * Cancels calls still running on this dispatcher, closes the idle pooled connections and shuts
     * the dispatcher's executor down; the client passed to the constructor keeps its own
     * dispatcher and pool.
     */
    override fun close() {
        httpClient.dispatcher.cancelAll()
        httpClient.connectionPool.evictAll()
        (httpClient.dispatcher.executorService as ThreadPoolExecutor).shutdown()
    }

    /**
     * Performs a blocking GET and returns at most 12288 bytes, or throws IOException on a failed
     * request, a non-200 status, a wrong media type or an oversized body.
     */
    fun fetch(): ByteArray {
        val request = Request.Builder().apply {
            url(settingsUrl)
            header("Accept", "application/json")
            header("Cache-Control", "no-store")
            get()
        }.build()
        // use closes the response on every path, including the throws below.
        httpClient.newCall(request).execute().use { response ->
            val body = response.body
            // A missing Content-Type gives null, so mediaType?.type is null and the media-type
            // check rejects it. Parameters such as a charset are not compared, so
            // "application/json; charset=utf-8" passes.
            val mediaType = body?.contentType()
            // contentLength() is -1 when the length is not declared, as with a chunked reply; that
            // passes here, and the buffered read below enforces the limit instead.
            if (
                response.code != 200 ||
                body == null ||
                body.contentLength() > 12288L ||
                mediaType?.type != "application" ||
                mediaType.subtype != "json"
            ) throw IOException("Settings unavailable")
            val source = body.source()
            // Buffer one byte past the limit so an oversized body is detected.
            source.request(12288L + 1L)
            // If the stream ends early, request returns false and the buffer holds whatever
            // arrived. A 12289-byte body fills the buffer past 12288 and is rejected, while a
            // 12288-byte body is returned whole.
            if (source.buffer.size > 12288L) {
                throw IOException("Settings exceed the limit")
            }
            return source.buffer.readByteArray()
        }
    }

    companion object {
        /**
         * Durations in milliseconds: 24 hours is 86,400,000, two hours is 7,200,000, 60 days is
         * 5,184,000,000 and 36 hours is 129,600,000.
         */
        val DAY_MS: Long = TimeUnit.HOURS.toMillis(24)
        val TWO_HOURS_MS: Long = TimeUnit.HOURS.toMillis(2)
        val MAX_VALIDITY_MS: Long = TimeUnit.DAYS.toMillis(60)
        val MAX_CLOCK_SKEW_MS: Long = TimeUnit.HOURS.toMillis(36)
        // A check is due once the last one is this old; a failed check is retried after FAILURE_RETRY_MS.
        @JvmField val MAX_FUTURE_MS: Long = DAY_MS
        @JvmField val FAILURE_RETRY_MS: Long = TWO_HOURS_MS

        /**
         * Turns text of the form "id base64-DER-key" per line into an unmodifiable map in input
         * order. Blank lines and lines starting with # are skipped, so input made only of such
         * lines yields an empty map.
         */
        @JvmStatic
        fun parseKeyList(value: String): Map<String, PublicKey> {
            val keys = LinkedHashMap<String, PublicKey>()
            val factory = KeyFactory.getInstance("EC")
            for (line in value.split(Regex("\\R"))) {
                val entry = line.trim { Character.isWhitespace(it) }
                if (entry.isEmpty() || entry.startsWith("#")) continue
                // Any run of whitespace separates the id from the key, so an entry needs exactly
                // two tokens. A fourth key, a repeated id or an id outside 1 to 16 characters of
                // [A-Za-z0-9_-] fails the whole list.
                val parts = entry.split(Regex("\\s+"))
                if (
                    parts.size != 2 ||
                    !parts[0].matches(Regex("[A-Za-z0-9_-]{1,16}")) ||
                    parts[0] in keys ||
                    keys.size >= 3
                ) throw GeneralSecurityException("Invalid settings key list")
                val key = try {
                    // The key uses the standard Base64 alphabet, not the URL-safe one, and must be
                    // an X.509 SubjectPublicKeyInfo encoding. A spec that KeyFactory refuses
                    // throws InvalidKeySpecException, which is itself a GeneralSecurityException.
                    factory.generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(parts[1])))
                } catch (error: IllegalArgumentException) {
                    throw GeneralSecurityException("Invalid settings key list")
                }
                // Only EC keys over a 256-bit field are kept; an RSA key or an EC key on a 384-bit
                // curve fails the list.
                if (key !is ECPublicKey || key.params.curve.field.fieldSize != 256) {
                    throw GeneralSecurityException("Invalid settings key list")
                }
                keys[parts[0]] = key
            }
            return Collections.unmodifiableMap(keys)
        }

        /**
         * Checks run in a fixed order: envelope size and shape, key lookup, Base64 decoding,
         * payload and signature sizes, signature, then the payload's schema, field ranges and time
         * window. The first check that fails decides the reason code.
         */
        @JvmStatic
        @Throws(NetworkIOException::class)
        fun parseSettings(
            envelope: ByteArray,
            keys: Map<String, PublicKey>,
            nowMs: Long,
        ): RemoteSettings.Settings {
            if (envelope.isEmpty() || envelope.size > 12288) {
                throw NetworkIOException("SIZE")
            }
            var version = -1L
            var payload: String? = null
            var keyId: String? = null
            var signature: String? = null
            try {
                // Bytes that are not valid UTF-8 decode to U+FFFD instead of failing; strict mode
                // rejects lenient JSON such as unquoted names or comments.
                JsonReader(StringReader(envelope.toString(StandardCharsets.UTF_8))).use { reader ->
                    reader.setStrictness(Strictness.STRICT)
                    val seen = HashSet<String>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        // A repeated name, such as two "sig" members, is rejected rather than
                        // letting the later value win. Unlike the payload, the envelope allows no
                        // unknown members.
                        if (!seen.add(name)) throw NetworkIOException("MALFORMED")
                        when (name) {
                            "payload" -> payload = parseString(reader)
                            "key" -> keyId = parseString(reader)
                            "sig" -> signature = parseString(reader)
                            "v" -> version = parseLong(reader)
                            else -> throw NetworkIOException("MALFORMED")
                        }
                    }
                    reader.endObject()
                    // Anything after the closing brace, such as a second object, makes the
                    // envelope malformed.
                    if (reader.peek() != JsonToken.END_DOCUMENT) throw NetworkIOException("MALFORMED")
                }
            } catch (error: NetworkIOException) {
                throw error
            } catch (error: IOException) {
                throw NetworkIOException("MALFORMED")
            } catch (error: RuntimeException) {
                throw NetworkIOException("MALFORMED")
            }
            // A missing member leaves its sentinel, -1 or null, so an absent v, payload, key or
            // sig all end up as MALFORMED.
            if (
                version != 1L ||
                payload == null ||
                keyId == null ||
                signature == null ||
                !keyId.matches(Regex("[A-Za-z0-9_-]{1,16}"))
            ) throw NetworkIOException("MALFORMED")
            val key = keys[keyId] ?: throw NetworkIOException("KEY")
            val payloadBytes: ByteArray
            val signatureBytes: ByteArray
            try {
                // Payload and signature use the URL-safe Base64 alphabet, unlike the key list.
                payloadBytes = Base64.getUrlDecoder().decode(payload)
                signatureBytes = Base64.getUrlDecoder().decode(signature)
            } catch (error: IllegalArgumentException) {
                throw NetworkIOException("MALFORMED")
            }
            if (
                payloadBytes.isEmpty() ||
                payloadBytes.size > 8192
            ) throw NetworkIOException("SIZE")
            // The byte bounds run from 1 to 8192 for the payload and 8 to 80 for the signature.
            // Both are checked before any cryptography runs.
            if (signatureBytes.size !in 8..80) throw NetworkIOException("SIGNATURE")
            try {
                val verifier = Signature.getInstance("SHA256withECDSA")
                verifier.initVerify(key)
                // The context bytes are fed first, so a signature made over the bare payload does
                // not verify. SHA256withECDSA expects a DER-encoded signature, and a badly encoded
                // one throws SignatureException, which the catch maps to SIGNATURE.
                verifier.update(SIGNATURE_CONTEXT)
                verifier.update(payloadBytes)
                if (!verifier.verify(signatureBytes)) {
                    throw NetworkIOException("SIGNATURE")
                }
            } catch (error: GeneralSecurityException) {
                throw NetworkIOException("SIGNATURE")
            }

            var schema = -1L
            var sequence = -1L
            var issuedAt = -1L
            var expiresAt = -1L
            var features: Set<FeatureFlag> = emptySet()
            var notice: RemoteSettings.Notice? = null
            var update: RemoteSettings.Update? = null
            // Unknown payload members are skipped, but duplicates and trailing content are still
            // rejected. An absent or null notice or update leaves it null, and absent features
            // means nothing is disabled.
            try {
                JsonReader(StringReader(payloadBytes.toString(StandardCharsets.UTF_8))).use { reader ->
                    reader.setStrictness(Strictness.STRICT)
                    val seen = HashSet<String>()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        if (!seen.add(name)) throw NetworkIOException("MALFORMED")
                        when (name) {
                            "schema" -> schema = parseLong(reader)
                            "sequence" -> sequence = parseLong(reader)
                            "issuedAt" -> issuedAt = parseLong(reader)
                            "expiresAt" -> expiresAt = parseLong(reader)
                            "features" -> features = parseFeatures(reader)
                            "notice" -> if (reader.peek() == JsonToken.NULL) {
                                reader.nextNull()
                            } else {
                                notice = parseNotice(reader)
                            }
                            "update" -> if (reader.peek() == JsonToken.NULL) {
                                reader.nextNull()
                            } else {
                                update = parseUpdate(reader)
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    if (reader.peek() != JsonToken.END_DOCUMENT) throw NetworkIOException("MALFORMED")
                }
            } catch (error: NetworkIOException) {
                throw error
            } catch (error: IOException) {
                throw NetworkIOException("MALFORMED")
            } catch (error: RuntimeException) {
                throw NetworkIOException("MALFORMED")
            }
            if (schema != 1L) throw NetworkIOException("SCHEMA")
            // Absent numbers stay -1 and fail here: issuedAt is then below the lower bound, and a
            // missing expiresAt is not after issuedAt. With issuedAt 1,700,000,000,000, expiresAt
            // may be at most 1,705,184,000,000.
            if (
                sequence !in 1..1_000_000L ||
                issuedAt < 1_600_000_000_000L ||
                expiresAt > 4_102_444_800_000L ||
                expiresAt <= issuedAt ||
                expiresAt - issuedAt > MAX_VALIDITY_MS
            ) throw NetworkIOException("FIELD")
            // issuedAt may lie up to 36 hours past nowMs: now plus 35 hours is accepted, now plus
            // 37 hours is NOT_YET_VALID. An expiresAt equal to nowMs already counts as EXPIRED.
            if (issuedAt > nowMs + MAX_CLOCK_SKEW_MS) throw NetworkIOException("NOT_YET_VALID")
            if (expiresAt <= nowMs) throw NetworkIOException("EXPIRED")
            return RemoteSettings.Settings(
                keyId,
                sequence,
                issuedAt,
                expiresAt,
                features,
                notice,
                update,
            )
        }

        /** Returns the features that the settings switch off. */
        fun parseFeatures(reader: JsonReader): Set<FeatureFlag> {
            // A known name mapped to false is disabled, one mapped to true is left out, and
            // unknown names are skipped whatever their value. The 65th distinct name is MALFORMED.
            val names = HashSet<String>()
            val disabled = EnumSet.noneOf(FeatureFlag::class.java)
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (!names.add(name) || names.size > 64) {
                    throw NetworkIOException("MALFORMED")
                }
                val flag = FeatureFlag.entries.firstOrNull { it.key == name }
                if (flag == null) {
                    reader.skipValue()
                    continue
                }
                if (reader.peek() != JsonToken.BOOLEAN) throw NetworkIOException("FIELD")
                if (!reader.nextBoolean()) disabled.add(flag)
            }
            reader.endObject()
            return Collections.unmodifiableSet(disabled)
        }

        /**
         * Requires id, title, body and level. path is optional, build defaults to "all", and the
         * version range defaults to 0 through Int.MAX_VALUE. Unknown members are skipped.
         */
        fun parseNotice(reader: JsonReader): RemoteSettings.Notice {
            var id: String? = null
            var title: String? = null
            var body: String? = null
            var level: String? = null
            var path: String? = null
            var build = "all"
            var minVersion = 0L
            var maxVersion = Int.MAX_VALUE.toLong()
            val names = HashSet<String>()
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (!names.add(name)) throw NetworkIOException("MALFORMED")
                when (name) {
                    "id" -> id = parseString(reader)
                    "title" -> title = parseString(reader)
                    "body" -> body = parseString(reader)
                    "level" -> level = parseString(reader)
                    "path" -> path = parseString(reader)
                    "build" -> build = parseString(reader)
                    "minVersionCode" -> minVersion = parseLong(reader)
                    "maxVersionCode" -> maxVersion = parseLong(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // Because maxVersion is capped at Int.MAX_VALUE and minVersion cannot exceed it, both
            // toInt calls below are lossless. The title allows 60 UTF-16 units on one line, and
            // the body allows 400 units with line breaks.
            if (
                id == null ||
                title == null ||
                body == null ||
                level == null ||
                !id.matches(Regex("[A-Za-z0-9._-]{1,40}")) ||
                level !in setOf("info", "important") ||
                minVersion > maxVersion ||
                maxVersion > Int.MAX_VALUE ||
                !isValidText(title, multiLine = false, maxUnits = 60) ||
                !isValidText(body, multiLine = true, maxUnits = 400) ||
                path != null && !PATH_PATTERN.matcher(path).matches()
            ) throw NetworkIOException("FIELD")
            // build is checked only after the other fields, so a bad build value is also reported
            // as FIELD.
            val channel = when (build) {
                "direct" -> BuildChannel.DIRECT
                "play" -> BuildChannel.PLAY
                "all" -> BuildChannel.ALL
                else -> throw NetworkIOException("FIELD")
            }
            return RemoteSettings.Notice(
                id,
                title,
                body,
                level == "important",
                path,
                channel,
                minVersion.toInt(),
                maxVersion.toInt(),
            )
        }

        /**
         * Needs latestVersionCode from 1 to Int.MAX_VALUE, a minSupportedVersionCode no larger
         * than it, and a name like "2.10.0". A missing minSupportedVersionCode stays -1 and fails.
         */
        fun parseUpdate(reader: JsonReader): RemoteSettings.Update {
            var latest = -1L
            var minSupported = -1L
            var name: String? = null
            val names = HashSet<String>()
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                if (!names.add(key)) throw NetworkIOException("MALFORMED")
                when (key) {
                    "latestVersionCode" -> latest = parseLong(reader)
                    "minSupportedVersionCode" -> minSupported = parseLong(reader)
                    "latestVersionName" -> name = parseString(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            if (
                latest !in 1..Int.MAX_VALUE ||
                minSupported !in 0..latest ||
                name == null ||
                name.length > 20 ||
                !name.matches(Regex("(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)"))
            ) throw NetworkIOException("FIELD")
            return RemoteSettings.Update(latest.toInt(), name, minSupported.toInt())
        }

        /** Reads a non-negative integer no larger than the largest integer a double holds exactly. */
        fun parseLong(reader: JsonReader): Long {
            // Gson returns a number token's literal text from nextString. The pattern then rejects
            // signs, fractions, exponents and leading zeros, so "-1", "1e3", "2.0" and "007" all
            // fail.
            if (reader.peek() != JsonToken.NUMBER) throw NetworkIOException("FIELD")
            val value = reader.nextString()
            if (!value.matches(Regex("0|[1-9][0-9]{0,15}"))) throw NetworkIOException("FIELD")
            // Sixteen digits stay below Long.MAX_VALUE, so toLong cannot overflow before the range
            // check.
            val number = value.toLong()
            if (number > 9_007_199_254_740_991L) throw NetworkIOException("FIELD")
            return number
        }

        fun parseString(reader: JsonReader): String {
            // JSON null and numbers are rejected, so optional string fields must be left out, not
            // set to null.
            if (reader.peek() != JsonToken.STRING) throw NetworkIOException("FIELD")
            return reader.nextString()
        }

        /**
         * Accepts non-blank text without control, format, private-use or noncharacter code points;
         * zero-width joiners are allowed and multi-line text may hold up to six line breaks.
         */
        fun isValidText(value: String, multiLine: Boolean, maxUnits: Int): Boolean {
            // maxUnits counts UTF-16 units, so an emoji outside the Basic Multilingual Plane uses
            // two of them.
            if (value.isEmpty() || value.length > maxUnits) return false
            var lineBreaks = 0
            var offset = 0
            while (offset < value.length) {
                val code = value.codePointAt(offset)
                offset += Character.charCount(code)
                // Only "\n" counts as a break; "\r" is a control character and is rejected below.
                // The seventh "\n" fails.
                if (code == '\n'.code) {
                    if (!multiLine || ++lineBreaks > 6) return false
                    continue
                }
                // Zero-width non-joiner and joiner are format characters, so they must be let
                // through before the type check.
                if (code == 0x200C || code == 0x200D) continue
                // The mask matches the last two code points of every plane, for example 0x1FFFF
                // and 0x2FFFE. Rejecting U+FFFD also rejects text whose UTF-8 was replaced during
                // decoding.
                if (
                    code == 0xFFFD ||
                    code in 0xFDD0..0xFDEF ||
                    (code and 0xFFFE) == 0xFFFE
                ) return false
                when (Character.getType(code)) {
                    Character.FORMAT.toInt(),
                    Character.PRIVATE_USE.toInt(),
                    Character.SURROGATE.toInt(),
                    Character.CONTROL.toInt(),
                    Character.LINE_SEPARATOR.toInt(),
                    Character.PARAGRAPH_SEPARATOR.toInt(),
                    -> return false
                }
            }
            // Text made only of spaces or line breaks, such as "\n\n", is refused.
            return value.any { !Character.isWhitespace(it) }
        }

        /**
         * Matched against the whole string: "/" alone, or one to four segments of 1 to 40
         * characters with an optional trailing slash. "/a/b/" matches, but "//" and "/a/b/c/d/e"
         * do not.
         */
        val PATH_PATTERN: Pattern =
            Pattern.compile("""/|/[A-Za-z0-9_-]{1,40}(/[A-Za-z0-9_-]{1,40}){0,3}/?""")

        // Prefix signed together with the payload.
        val SIGNATURE_CONTEXT: ByteArray =
            "jalrera-ota-settings-v1\u0000".toByteArray(StandardCharsets.US_ASCII)
    }
}
