package kd.fi.arapcommon.dev.beanfactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.ClassUtils;

/**
 * Makes a bean by the first public constructor of its class that takes the given arguments.
 */
public class DefaultInstanceSupplier implements InstanceSupplier {

    private final Class<?> beanClass;

    public DefaultInstanceSupplier(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public Object get(Object... constructorArgs) {
        Object[] args = constructorArgs == null ? new Object[0] : constructorArgs;
        Class<?>[] argTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = args[i] == null ? null : args[i].getClass();
        }
        for (Constructor<?> constructor : beanClass.getConstructors()) {
            if (ClassUtils.isAssignable(argTypes, constructor.getParameterTypes(), true)) {
                try {
                    return constructor.newInstance(args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no public constructor of " + beanClass.getName() + " takes "
                + args.length + " arguments of these types");
    }
}
