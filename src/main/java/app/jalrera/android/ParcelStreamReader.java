package app.jalrera.android;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/** Holds the input stream of a file descriptor together with its expected length. */
public final class ParcelStreamReader implements AutoCloseable {
    public final long length;
    public final ParcelFileDescriptor.AutoCloseInputStream stream;
    public long offset;

    public ParcelStreamReader(ParcelFileDescriptor descriptor, long length) {
        this.length = length;
        stream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
    }

    @Override
    public final void close() throws IOException {
        // Closing the AutoCloseInputStream also closes the wrapped descriptor, so the descriptor
        // needs no separate close.
        stream.close();
    }
}
