/*
 * Sends blocking HTTP requests to one relay origin through a single OkHttp client. Each request is
 * built by send from the origin plus a path, with a JSON Accept header and a bearer token when one
 * is set. call turns the request body into JSON with the shared Gson and parses the reply into the
 * given class, while the blob methods pass raw bytes through send. A non-2xx reply becomes an
 * HttpException, and I/O failures are rethrown unchecked.
 */
package app.jalrera.android;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Client of the relay server at one origin: JSON calls and media/backup blobs, with the account's
 * access token as a bearer token. Replies outside 2xx become HttpException.
 */
public final class RelayApi implements AutoCloseable {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final MediaType BYTES_TYPE = MediaType.get("application/octet-stream");

    /** Records by field name; byte arrays as standard Base64 strings. */
    public static final Gson JSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                // nullSafe wraps this adapter, so write and read never see null; a null array is
                // written as JSON null.
                @Override public void write(JsonWriter out, byte[] value) throws IOException {
                    out.value(Base64.getEncoder().encodeToString(value));
                }

                @Override public byte[] read(JsonReader in) throws IOException {
                    return Base64.getDecoder().decode(in.nextString());
                }
            }.nullSafe()).create();

    public final HttpUrl origin;
    public final String token;
    public final OkHttpClient http;

    /** origin is a URL, or a bare host that is reached over https. */
    public RelayApi(String origin, String token) {
        HttpUrl url = HttpUrl.parse(origin);
        // HttpUrl.parse returns null for text without an http or https scheme, so a bare host is
        // tried again with https, and HttpUrl.get throws if that still fails.
        this.origin = url != null ? url : HttpUrl.get("https://" + origin);
        this.token = token;
        this.http = (OkHttpClient) new ConfigSupplier(1).get();
    }

    /** A JSON call; type Void.class means the reply has no body. Failures are thrown unchecked. */
    public <T> T call(String method, String path, Object body, Class<T> type) {
        // OkHttp rejects a null body for methods such as POST and PUT, so those get an empty body
        // when there is none, while GET and DELETE send no body.
        RequestBody content = body != null ? RequestBody.create(JSON.toJson(body), JSON_TYPE)
                : method.equals("GET") || method.equals("DELETE") ? null : RequestBody.create(new byte[0], null);
        String reply = new String(send(method, path, content), StandardCharsets.UTF_8);
        // An empty reply gives null for any type, not only Void.
        return type == Void.class || reply.isEmpty() ? null : JSON.fromJson(reply, type);
    }

    public ContactPresence.Status[] presence(ContactPresence.Update update) throws HttpException {
        return call("POST", "/presence", update, ContactPresence.Status[].class);
    }

    public void backupUpload(byte[] encrypted) throws IOException {
        send("PUT", "/account/backup", RequestBody.create(encrypted, BYTES_TYPE));
    }

    /** HTTP 404 means there is no backup. */
    public byte[] backupDownload() throws HttpException {
        return send("GET", "/account/backup", null);
    }

    public byte[] download(UUID mediaId) throws HttpException {
        return send("GET", "/media/" + mediaId, null);
    }

    public byte[] groupMedia(UUID groupId, UUID messageId) throws HttpException {
        return send("GET", "/groups/" + groupId + "/messages/" + messageId + "/media", null);
    }

    public void cancelRequests() {
        http.dispatcher().cancelAll();
    }

    @Override public void close() {
        // Unlike cancelRequests, this also drops pooled connections and shuts down the
        // dispatcher's executor, which then accepts no new asynchronous calls.
        http.dispatcher().cancelAll();
        http.connectionPool().evictAll();
        http.dispatcher().executorService().shutdown();
    }

    private byte[] send(String method, String path, RequestBody content) {
        var request = new Request.Builder().url(HttpUrl.get(origin.toString().replaceAll("/+$", "") + path))
                .method(method, content).header("Accept", "application/json");
        if (token != null) request.header("Authorization", "Bearer " + token);
        try (var response = http.newCall(request.build()).execute()) {
            // The body is read before the status check so that an error reply can be parsed below,
            // and the try closes the response in both cases.
            byte[] bytes = response.body().bytes();
            if (response.isSuccessful()) return bytes;
            // The relay's {"error": "..."} text is shown to the user; otherwise a generic line.
            String message = "Server error " + response.code();
            try {
                // If the body is not JSON, not an object, or has no "error" field, this throws and
                // the generic text, such as "Server error 502", stays.
                message = JSON.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class).get("error").getAsString();
            } catch (RuntimeException ignored) {
            }
            throw new HttpException(response.code(), message);
        } catch (IOException e) {
            // A call cancelled by cancelRequests or close also ends here.
            throw RelayApi.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original exception is thrown
        // unchanged.
        throw (T) thrown;
    }
}
