/*
 * Bundles randomness, an ACI, a PNI-like argument and a redemption time so that a long handle
 * supplied later completes the call. apply chooses one of two static ServerZkAuthOperations calls
 * by variant and returns its result unchanged.
 */
package app.calnelin;

import java.time.Instant;
import java.util.function.LongFunction;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.auth.ServerZkAuthOperations;

public final class ServerCalneLinFunction implements LongFunction {
    public final int variant;
    public final byte[] randomness;
    public final ServiceId.Aci aci;
    // A ServiceId.Pni for variant 0, a byte array otherwise
    public final Object argument;
    public final Instant redemptionTime;

    public ServerCalneLinFunction(byte[] randomness, ServiceId.Aci aci, Object argument, Instant redemptionTime, int variant) {
        this.variant = variant;
        this.randomness = randomness;
        this.aci = aci;
        this.argument = argument;
        this.redemptionTime = redemptionTime;
    }

    @Override // java.util.function.LongFunction
    public final Object apply(long handle) {
        // Only variant 0 takes the first branch; every other value, negative ones included, falls
        // to default.
        switch (this.variant) {
            case 0:
                {
                    // The cast throws ClassCastException if argument does not match the variant,
                    // for example a byte array with variant 0.
                    ServiceId.Pni pni = (ServiceId.Pni) this.argument;
                    return ServerZkAuthOperations.a(this.randomness, this.aci, pni, this.redemptionTime, handle);
                }
            default:
                {
                    byte[] pniBytes = (byte[]) this.argument;
                    return ServerZkAuthOperations.d(this.randomness, this.aci, pniBytes, this.redemptionTime, handle);
                }
        }
    }
}
