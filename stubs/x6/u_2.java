// Stands in for gson's UnsafeAllocator under its R8 name (glue only): a is the instance, a(type)
// allocates without a constructor through the real gson allocator.
package x6;

import com.google.gson.internal.UnsafeAllocator;

public final class u_2 {
    public static final u_2 a = new u_2();

    public Object a(Class<?> type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}
