/*
 * IntPredicate that is true exactly for code points Character.isISOControl accepts.
 */
package app.jalrera.android;

import java.util.function.IntPredicate;

public final class ControlCharFilter implements IntPredicate {
    @Override
    public boolean test(int codePoint) {
        return Character.isISOControl(codePoint);
    }
}
