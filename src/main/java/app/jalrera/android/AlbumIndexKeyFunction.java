package app.jalrera.android;

import java.util.function.ToIntFunction;

/** Sort key of an entry within its album: its place in the album, 0 when it is not in one. */
public final class AlbumIndexKeyFunction implements ToIntFunction<Object> {
    public final int kind;

    public AlbumIndexKeyFunction(int kind) {
        this.kind = kind;
    }

    @Override public int applyAsInt(Object value) {
        var album = ((ChatEngine.Entry) value).album();
        return album == null ? 0 : album.index();
    }
}
