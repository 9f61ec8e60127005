/*
 * Gathers helpers used across the app: short view animations, bounded image decoding, cropping and
 * re-encoding, saving images to the shared gallery, per-user backup status in a private
 * preferences file, clearing stored credentials, validating a Google sign-in challenge from the
 * relay, and formatting message times. The image paths first read only the header bounds and
 * reject byte sizes or pixel counts above fixed caps. Only then do they decode pixels, and
 * intermediate bitmaps are recycled in finally blocks. The backup helpers all write
 * user-id-prefixed keys into the same file. clearCredentials keeps the in-flight future in
 * pendingClear, so overlapping callers wait on one request.
 */
package app.jalrera.android

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.CancellationSignal
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer

internal object AppHelpers {
    var cachedBitmap: Bitmap? = null

    @JvmStatic
    fun fadeSlideIn(view: View, distance: Float) {
        // Cancelling first stops a running animation from continuing to drive alpha or translation
        // after the start values are reset below.
        view.animate().cancel()
        view.alpha = 0f
        view.translationY = distance
        view.animate().alpha(1f).translationY(0f)
            .setDuration(220L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Works like fadeSlideIn but leaves alpha untouched, so only the vertical offset animates back
     * to zero over 220 ms.
     */
    @JvmStatic
    fun slideIn(view: View, distance: Float) {
        view.animate().cancel()
        view.translationY = distance
        view.animate().translationY(0f)
            .setDuration(220L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * Starts at 60% size and grows to full size; the overshoot interpolator with tension 2.4
     * briefly passes 100% before settling.
     */
    @JvmStatic
    fun popIn(view: TextView) {
        view.animate().cancel()
        view.scaleX = 0.6f
        view.scaleY = 0.6f
        view.animate().scaleX(1f).scaleY(1f)
            .setDuration(180L)
            .setInterpolator(OvershootInterpolator(2.4f))
            .start()
    }

    /**
     * Removes all three per-user keys (success, attempt, failed); commit writes synchronously, so
     * the file is updated before this returns.
     */
    @JvmStatic
    fun clearBackupState(context: Context, userId: UUID) {
        backupPrefs(context).edit()
            .remove(userId.toString() + ".success")
            .remove(userId.toString() + ".attempt")
            .remove(userId.toString() + ".failed")
            .commit()
    }

    var busy = false
    /**
     * Future of the clear request still in flight, kept so later callers can wait on it instead of
     * starting another.
     */
    var pendingClear: CompletableFuture<Boolean>? = null

    /**
     * Synchronized on the object so two callers can't both see no pending request and each start
     * one. The consumer runs on the app's main executor once the shared future completes.
     */
    @Synchronized
    @JvmStatic
    fun clearCredentials(activity: Activity, consumer: Consumer<Boolean>) {
        val executor: Executor = activity.applicationContext.mainExecutor
        val pending: CompletableFuture<Boolean>? = pendingClear
        // Wait for an outstanding attempt rather than starting a second Credential Manager
        // operation.
        if (!(pending == null || pending.isDone)) {
            pending.thenAcceptAsync(consumer, executor)
            return
        }
        val future = CompletableFuture<Boolean>()
        pendingClear = future
        future.thenAcceptAsync(consumer, executor)
        // A task holding this future and the cancellation signal is posted to the main looper to
        // run 10 seconds later, before the request itself is started.
        val handler = Handler(Looper.getMainLooper())
        val cancellation = CancellationSignal()
        handler.postDelayed(
            MainTask(7, future, cancellation),
            10_000L
        )
        try {
            CredentialManager.create(activity.applicationContext)
                .clearCredentialStateAsync(
                    ClearCredentialStateRequest(),
                    cancellation,
                    executor,
                    CredentialResultCallback(
                        future,
                        2
                    ) as androidx.credentials.CredentialManagerCallback<Void?, androidx.credentials.exceptions.ClearCredentialException>
                )
        } catch (error: RuntimeException) {
            // If Credential Manager throws while starting, completing with false delivers that
            // result to every consumer attached to this future.
            future.complete(false)
        }
    }

    /**
     * Reads only the image header and returns [width, height], or null for null, empty or
     * undecodable input, where the out dimensions stay non-positive.
     */
    @JvmStatic
    fun decodeBounds(encoded: ByteArray?): IntArray? {
        if (encoded == null) return null
        if (encoded.isEmpty()) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
        return if (options.outWidth > 0 && options.outHeight > 0) intArrayOf(
            options.outWidth,
            options.outHeight
        ) else null
    }

    /**
     * An explicit unread mark counts as unread even when the unread count is zero.
     */
    @JvmStatic
    fun hasUnread(
        summary: ChatListModel.Summary,
        manuallyUnread: Boolean
    ): Boolean {
        return summary.unread() > 0 || manuallyUnread
    }

    /**
     * Returns a label only for expiries within the next hour. Example: expiresAt - now = 125,000
     * ms gives "2 min" (whole minutes, rounded down); 30,000 ms gives "<1 min"; 3,600,001 ms, a
     * past expiry or expiresAt <= 0 give an empty string.
     */
    @JvmStatic
    fun formatTimeLeft(expiresAt: Long, now: Long): String {
        if (expiresAt <= 0 || expiresAt - now > 3_600_000L) {
            return ""
        }
        val remaining: Long = expiresAt - now
        if (remaining <= 0) return ""
        if (remaining < 60_000L) {
            return "<1 min"
        }
        return (remaining / 60_000L).toString() + " min"
    }

    /**
     * Uses formatTimeLeft as the gate, so it returns an empty string exactly where that does.
     * Example: 150,000 ms left gives 2 minutes; 60,000 to 119,999 ms give the singular "1 minute".
     */
    @JvmStatic
    fun describeNextVanish(expiresAt: Long, now: Long): String? {
        if (formatTimeLeft(expiresAt, now).isEmpty()) return ""
        val remaining: Long = expiresAt - now
        if (remaining < 60_000L) {
            return "The next message vanishes in under a minute"
        }
        val minutes: Long = remaining / 60_000L
        return "The next message vanishes in $minutes ${if (minutes == 1L) "minute" else "minutes"}"
    }

    /**
     * Caps input at 2 MiB and the decoded size at 4,000,000 pixels (2000×2000 passes, 2001×2000
     * doesn't), checked from the header before any pixels are allocated. The product is computed
     * as Long so large dimensions can't overflow Int.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun decodeBitmap(encoded: ByteArray?): Bitmap {
        if (encoded == null || encoded.size > 2 * 1024 * 1024) {
            throw IOException("Invalid image size")
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
        if (options.outWidth <= 0 || options.outHeight <= 0 || options.outWidth.toLong() * options.outHeight > 4_000_000L) {
            throw IOException("Invalid image dimensions")
        }
        return BitmapFactory.decodeByteArray(
            encoded, 0, encoded.size
        ) ?: throw IOException("Invalid image")
    }

    /**
     * Accepts only a square JPEG of at most 256 px per side and 32 KiB, which matches what
     * cropProfilePhoto produces, then decodes through decodeBitmap, which applies its own caps.
     * Rejections are thrown as IOException.
     */
    @JvmStatic
    fun decodeProfilePhoto(encoded: ByteArray?): Bitmap? {
        if (encoded == null || encoded.isEmpty() || encoded.size > 32 * 1024) {
            throw IOException("Invalid profile photo size")
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, options)
        if ("image/jpeg" != options.outMimeType || options.outWidth <= 0 || options.outWidth > 256 || options.outHeight != options.outWidth) {
            throw IOException("Invalid profile photo dimensions")
        }
        return decodeBitmap(encoded)
    }

    /**
     * Centre-crops to a square on the shorter edge, scales it to 256×256 and re-encodes it as
     * JPEG. Quality drops from 85 by 15 per try (85, 70, 55, 40, 25) until the output is at most
     * 32 KiB; if quality 25 is still larger, it throws.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun cropProfilePhoto(jpeg: ByteArray?): ByteArray? {
        val source: Bitmap = decodeBitmap(jpeg)
        var square: Bitmap? = null
        var cropped: Bitmap? = null
        try {
            // Example: 1200×800 gives edge 800 and an x offset of (1200 - 800) / 2 = 200, with y
            // offset 0.
            val edge: Int = Math.min(source.width, source.height)
            square = Bitmap.createBitmap(
                source,
                (source.width - edge) / 2, (source.height - edge) / 2,
                edge, edge
            )
            cropped = Bitmap.createScaledBitmap(square, 256, 256, true)
            for (quality in 85 downTo 25 step 15) {
                val output = ByteArrayOutputStream()
                if (!cropped.compress(
                        Bitmap.CompressFormat.JPEG,
                        quality, output
                    )
                ) throw IOException("Profile photo encoding failed")
                if (output.size() <= 32 * 1024) return output.toByteArray()
            }
            throw IOException("Profile photo exceeds size limit")
        } finally {
            // createBitmap and createScaledBitmap can return their input unchanged, so the
            // identity checks keep one bitmap from being recycled twice.
            if (cropped != null && cropped !== square && cropped !== source) cropped.recycle()
            if (square != null && square !== source) square.recycle()
            source.recycle()
        }
    }

    /**
     * Uses fixed quality 80; output over 2 MiB is rejected, the same byte cap decodeBitmap and
     * decodeScaled apply to their input.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun compressToJpeg(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        if (!bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                80, output
            ) || output.size() > 2 * 1024 * 1024
        ) {
            throw IOException("Image exceeds encrypted upload limit")
        }
        return output.toByteArray()
    }

    /**
     * Decodes so the longer edge is at most maxEdge: first with a power-of-two inSampleSize, then
     * with an exact scale if the result is still too large.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun decodeScaled(maxEdge: Int, encoded: ByteArray?): Bitmap? {
        if (encoded == null || encoded.size > 2 * 1024 * 1024 || maxEdge <= 0) {
            throw IOException("Invalid image size")
        }
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth.toLong() * bounds.outHeight > 4_000_000L) {
            throw IOException("Invalid image dimensions")
        }
        val options = BitmapFactory.Options()
        val largestEdge: Int = Math.max(bounds.outWidth, bounds.outHeight)
        options.inSampleSize = 1
        // Doubles the sample size while halving again would still leave the edge at least maxEdge.
        // Example: edge 3000 and maxEdge 1000: 3000/2 = 1500 gives 2, then 3000/4 = 750 stops. So
        // 1500 px are decoded and then scaled by 1000/1500 to 1000 px.
        while (largestEdge / (options.inSampleSize * 2) >= maxEdge) {
            options.inSampleSize *= 2
        }
        val sampled: Bitmap = BitmapFactory.decodeByteArray(
            encoded, 0, encoded.size, options
        ) ?: throw IOException("Invalid image")
        val largest: Int = Math.max(sampled.width, sampled.height)
        if (largest <= maxEdge) return sampled
        val scale: Float = maxEdge / largest.toFloat()
        val scaled: Bitmap? = Bitmap.createScaledBitmap(
            sampled,
            Math.max(1, Math.round(sampled.width * scale)),
            Math.max(1, Math.round(sampled.height * scale)),
            true
        )
        // createScaledBitmap may return the same bitmap, which must then stay alive as the result.
        if (scaled !== sampled) sampled.recycle()
        return scaled
    }

    /**
     * Reads up to 20 MiB from the Uri and decodes it with a sample size that brings both sides to
     * at most 1600 px. It then rotates the image according to the EXIF orientation tag and returns
     * it re-encoded through compressToJpeg.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun readOrientedBitmap(resolver: ContentResolver, uri: Uri): ByteArray? {
        val encoded: ByteArray = resolver.openInputStream(uri).use { stream ->
            if (stream == null) throw IOException("Image unavailable")
            AndroidVault.boundedRead(
                stream,
                20 * 1024 * 1024
            )
        }
        try {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(encoded, 0, encoded.size, bounds)
            // This path allows up to 40,000,000 pixels, since the sample size chosen below shrinks
            // the image while decoding.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outWidth.toLong() * bounds.outHeight > 40_000_000L) {
                throw IOException("Unsupported image dimensions")
            }
            val options = BitmapFactory.Options()
            options.inSampleSize = 1
            // Example: 4000×3000 needs 4, as 4000/2 = 2000 still exceeds 1600 while 4000/4 = 1000
            // and 3000/4 = 750 don't.
            while (bounds.outWidth / options.inSampleSize > 1600 || bounds.outHeight / options.inSampleSize > 1600) {
                options.inSampleSize *= 2
            }
            val source: Bitmap
            try {
                source = BitmapFactory.decodeByteArray(
                    encoded, 0, encoded.size, options
                ) ?: throw IOException("Invalid image")
            } catch (error: IOException) {
                throw error
            } catch (error: RuntimeException) {
                throw error
            }
            try {
                // The orientation is read from the original bytes because the decoded bitmap
                // carries no EXIF data.
                val exif =
                    ExifInterface(ByteArrayInputStream(encoded))
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                val matrix = Matrix()
                // Only the three rotations are handled; mirrored and other tags leave the matrix
                // as identity, and the source is encoded as it is.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                }
                val bitmap: Bitmap
                bitmap = if (matrix.isIdentity) {
                    source
                } else {
                    Bitmap.createBitmap(
                        source, 0, 0, source.width,
                        source.height, matrix, true
                    )
                }
                val compressed: ByteArray
                try {
                    compressed = compressToJpeg(bitmap)
                } catch (error: IOException) {
                    throw error
                } catch (error: RuntimeException) {
                    throw error
                } finally {
                    // The rotated copy is released here; the source is released in the outer
                    // finally.
                    if (bitmap !== source) bitmap.recycle()
                }
                return compressed
            } finally {
                source.recycle()
            }
        } finally {
            // The raw input bytes are zeroed whenever the method exits, whether it returned or
            // threw.
            java.util.Arrays.fill(encoded, 0.toByte())
        }
    }

    /**
     * Scales dimension by the height-to-width ratio clamped to 0.6–1.35, using 0.75 when either
     * side isn't positive. Example: dimension 200 with width 1000 and height 500 gives 0.5,
     * clamped to 0.6, so 120.
     */
    @JvmStatic
    fun scaleDimension(dimension: Int, width: Int, height: Int): Int {
        val aspect = if (width > 0 && height > 0) height / width
            .toFloat() else 0.75f
        return Math.round(
            dimension * Math.max(
                0.6f,
                Math.min(1.35f, aspect)
            )
        )
    }

    @Throws(IOException::class)
    @JvmStatic
    fun saveToGallery(context: Context, encoded: ByteArray) {
        // The format comes from the header's MIME type; only JPEG, PNG and WebP are accepted, and
        // the bytes are written unchanged.
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(encoded, 0, encoded.size, bounds)
        val extension: String?
        extension = when (bounds.outMimeType) {
            "image/jpeg" -> ".jpg"
            "image/png" -> ".png"
            "image/webp" -> ".webp"
            else -> throw IOException("Unsupported image format")
        }
        val resolver: ContentResolver = context.getContentResolver()
        // Local time formatted with the ROOT locale, so the file name uses ASCII digits.
        val timestamp: String =
            LocalDateTime.now().format(
                DateTimeFormatter.ofPattern(
                    "yyyyMMdd_HHmmss",
                    Locale.ROOT
                )
            )
        val metadata = ContentValues()
        metadata.put(
            MediaStore.MediaColumns.DISPLAY_NAME,
            "Jalrera_$timestamp$extension"
        )
        metadata.put(MediaStore.MediaColumns.MIME_TYPE, bounds.outMimeType)
        metadata.put(
            MediaStore.MediaColumns.RELATIVE_PATH, (Environment.DIRECTORY_PICTURES
                    + "/Jalrera")
        )
        // IS_PENDING 1 keeps the entry hidden from other apps until the bytes are written and the
        // flag is set back to 0 below.
        metadata.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri: Uri =
            resolver.insert(
                MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                ), metadata
            )
                ?: throw IOException("Gallery unavailable")
        try {
            resolver.openOutputStream(uri, "w").use { stream ->
                if (stream == null) throw IOException("Gallery unavailable")
                stream.write(encoded)
            }
            val published = ContentValues()
            published.put(MediaStore.MediaColumns.IS_PENDING, 0)
            if (resolver.update(uri, published, null, null)
                != 1
            ) throw IOException("Gallery did not accept the photo")
        } catch (error: IOException) {
            // Any failure after the insert deletes the row, so no half-written entry stays in the
            // gallery.
            resolver.delete(uri, null, null)
            throw error
        } catch (error: RuntimeException) {
            resolver.delete(uri, null, null)
            throw error
        }
    }


    /**
     * All backup status lives in this one private file, keyed by user id plus a suffix.
     */
    @JvmStatic
    fun backupPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("backup", Context.MODE_PRIVATE)
    }


    /**
     * Records the time and clears the failed flag; the attempt key is left as it was.
     */
    @JvmStatic
    fun markBackupSuccess(context: Context, userId: UUID, timestampMillis: Long) {
        backupPrefs(context).edit()
            .putLong(userId.toString() + ".success", timestampMillis)
            .putBoolean(userId.toString() + ".failed", false)
            .commit()
    }

    @JvmStatic
    fun markBackupFailed(context: Context, userId: UUID) {
        backupPrefs(context).edit()
            .putBoolean(userId.toString() + ".failed", true)
            .commit()
    }

    /**
     * Requests a challenge and rejects it with SecurityException unless the client id matches.
     * Both id and nonce must be exactly 43 characters from A–Z, a–z, 0–9, _ and -. The expiresAt
     * value must lie in the future and at most 330,000 ms (5.5 minutes) ahead.
     */
    @JvmStatic
    fun fetchGoogleChallenge(api: RelayApi, id: UUID): GoogleSignIn.Challenge? {
        val response = api.call(
            "POST", "/auth/google/challenge",
            GoogleSignIn.Start(null, id), GoogleSignIn.Challenge::class.java
        )
        if (response == null || "YOUR_CLIENT_ID.apps.googleusercontent.com" != response.clientId() || response.id() == null || !response.id().matches(
                "[A-Za-z0-9_-]{43}".toRegex()
            ) || response.nonce() == null || !response.nonce().matches(
                "[A-Za-z0-9_-]{43}".toRegex()
            ) || response.expiresAt() <= System.currentTimeMillis() || response.expiresAt() > System.currentTimeMillis() + 330_000L
        ) {
            throw SecurityException("Invalid Google challenge")
        }
        return response
    }

    /**
     * Days are compared as calendar dates in the given zone. Example: a message sent at 23:50 and
     * viewed at 00:10 the next day gives daysAgo 1, so "Yesterday". The same day or a future date
     * gives HH:mm, 2–6 days give a short weekday name, and anything older gives "d MMM", with the
     * year added only when it differs from today's.
     */
    @JvmStatic
    fun formatMessageDate(
        sentAt: Long,
        now: Long,
        zone: ZoneId?,
        locale: Locale?
    ): String {
        if (sentAt <= 0) return ""
        val messageDate: LocalDate =
            java.time.Instant.ofEpochMilli(sentAt).atZone(zone).toLocalDate()
        val today: LocalDate =
            java.time.Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        val daysAgo: Long = ChronoUnit.DAYS.between(messageDate, today)
        if (daysAgo <= 0) {
            return DateTimeFormatter.ofPattern("HH:mm", locale)
                .format(java.time.Instant.ofEpochMilli(sentAt).atZone(zone))
        }
        if (daysAgo == 1L) return "Yesterday"
        if (daysAgo < 7) {
            return messageDate.getDayOfWeek()
                .getDisplayName(
                    TextStyle.SHORT,
                    locale
                )
        }
        return DateTimeFormatter.ofPattern(
            if (messageDate.getYear() == today.getYear()) "d MMM" else "d MMM yyyy",
            locale
        )
            .format(messageDate)
    }
}
