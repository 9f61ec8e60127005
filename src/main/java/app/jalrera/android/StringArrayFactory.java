package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.function.IntFunction;

/**
 * Array generator for toArray-style calls. Every kind returns a String array of the requested
 * length, and a negative length throws NegativeArraySizeException.
 */
public final class StringArrayFactory implements IntFunction {
    public final int kind;

    public StringArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(int value) {
        switch (this.kind) {
            case 0:
                ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
                return new String[value];
            case 1:
                ChatEnvelope.Expiry[] expiries2 = MainActivity.EXPIRY_VALUES;
                return new String[value];
            default:
                ChatEnvelope.Expiry[] expiries3 = MainActivity.EXPIRY_VALUES;
                return new String[value];
        }
    }
}
