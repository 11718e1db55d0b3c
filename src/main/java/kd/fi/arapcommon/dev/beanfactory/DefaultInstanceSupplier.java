/*
 * Picks a constructor by trying each public constructor of the bean class in the order
 * getConstructors returns them, and calls the first one whose parameter count and types accept the
 * arguments. It does not rank matches by how specific they are, so with overloads the choice
 * depends on that order. Primitive parameters are matched through their wrapper classes. An
 * exception thrown inside the constructor is rethrown unwrapped when it is unchecked.
 */
package kd.fi.arapcommon.dev.beanfactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Makes an instance of a class with the public constructor that takes the given arguments (as many, each
 * assignable to its parameter; a null fits any object parameter).
 */
public class DefaultInstanceSupplier implements InstanceSupplier {

    private final Class<?> beanClass;

    public DefaultInstanceSupplier(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public Object get(Object... args) {
        // A null varargs array, as in get((Object[]) null), is treated as no arguments, so only a
        // no-arg constructor fits.
        Object[] values = args == null ? new Object[0] : args;
        for (Constructor<?> constructor : beanClass.getConstructors()) {
            if (fits(constructor.getParameterTypes(), values)) {
                try {
                    return constructor.newInstance(values);
                } catch (InvocationTargetException e) {
                    // The constructor's own RuntimeException is rethrown as is; checked exceptions
                    // and errors are wrapped.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new RuntimeException("no public constructor of " + beanClass.getName() + " takes " + values.length
                + " such arguments");
    }

    private static boolean fits(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            // A null value fails only a primitive parameter. For example, Integer 5 fits int
            // through Integer.class, but null passed for an int is rejected.
            if (values[i] == null ? types[i].isPrimitive() : !type.isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == boolean.class) {
            return Boolean.class;
        } else if (primitive == char.class) {
            return Character.class;
        } else if (primitive == byte.class) {
            return Byte.class;
        } else if (primitive == short.class) {
            return Short.class;
        } else if (primitive == int.class) {
            return Integer.class;
        } else if (primitive == long.class) {
            return Long.class;
        } else if (primitive == float.class) {
            return Float.class;
        }
        // Anything not matched above is double, the only primitive left, because void never
        // appears as a parameter type.
        return Double.class;
    }
}
