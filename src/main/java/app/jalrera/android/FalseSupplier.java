/*
 * BooleanSupplier whose getAsBoolean returns false for every mode value; mode is stored but never
 * changes the result.
 */
package app.jalrera.android;

import java.util.function.BooleanSupplier;

public final class FalseSupplier implements BooleanSupplier {
    public final int mode;

    public FalseSupplier(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean getAsBoolean() {
        switch (mode) {
            case 0: {
                return false;
            }
            default:
                return false;
        }
    }
}
