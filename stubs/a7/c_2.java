// Stands in for gson's ReflectionHelper (b = constructorToString) under its R8 name (glue only).
package a7;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.Constructor;

public final class c_2 {
    public static String b(Constructor<?> constructor) {
        return ReflectionHelper.constructorToString(constructor);
    }
}
