package app.calnelin;

import java.time.Instant;
import java.util.function.LongFunction;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.auth.ServerZkAuthOperations;

/**
 * Binds every argument except the long, which apply supplies on each call. The field references
 * cannot change after construction.
 */
public final class ServerCalneLinFunction implements LongFunction {
    public final int variant;
    public final byte[] bytes;
    public final ServiceId.Aci aci;
    // A ServiceId.Pni for variant 0, a byte array otherwise
    public final Object argument;
    public final Instant instant;

    public ServerCalneLinFunction(byte[] bytes, ServiceId.Aci aci, Object argument, Instant instant, int variant) {
        this.variant = variant;
        this.bytes = bytes;
        this.aci = aci;
        this.argument = argument;
        this.instant = instant;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long value) {
        // Any variant other than 0 takes the byte-array path, so an argument of the other type
        // throws ClassCastException at the cast.
        switch (this.variant) {
            case 0:
                {
                    ServiceId.Pni pni = (ServiceId.Pni) this.argument;
                    return ServerZkAuthOperations.a(this.bytes, this.aci, pni, this.instant, value);
                }
            default:
                {
                    byte[] pniBytes = (byte[]) this.argument;
                    return ServerZkAuthOperations.d(this.bytes, this.aci, pniBytes, this.instant, value);
                }
        }
    }
}
