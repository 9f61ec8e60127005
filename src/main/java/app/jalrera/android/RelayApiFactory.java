/*
 * Builds a RelayApi from an origin and a token, both cast to strings.
 */
package app.jalrera.android;

import java.util.function.BiFunction;

public final class RelayApiFactory implements BiFunction {
    @Override public Object apply(Object origin, Object token) { return new RelayApi((String) origin, (String) token); }
}
