package kd.fi.arapcommon.dev.beanfactory;

/**
 * Makes an instance of a bean from constructor arguments.
 */
public interface InstanceSupplier {

    /**
     * A new instance made with the given constructor arguments (none: the no-argument constructor).
     */
    Object get(Object... constructorArgs);
}
