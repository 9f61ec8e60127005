package app.jalrera.android;

import java.io.IOException;

/** A relay reply outside 2xx: the HTTP status and the server's message for the user. */
public final class HttpException extends IOException {
    public final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public String userMessage() {
        return getMessage();
    }
}
