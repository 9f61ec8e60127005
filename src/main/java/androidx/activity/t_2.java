/*
 * Provides one shared instance, a, of an empty x_2 subclass.
 */
package androidx.activity;

public final class t_2 extends m2.x_2 {
    public static final t_2 a = new t_2();
}
