/*
 * Array generator that returns a new String array of the requested length. Every kind value gives
 * the same result, which fits IntFunction parameters such as Stream.toArray.
 */
package app.jalrera.android;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    public final int kind;

    public StringArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(int value) {
        switch (this.kind) {
            case 0:
                return new String[value];
            case 1:
                return new String[value];
            default:
                return new String[value];
        }
    }
}
