package kd.fi.arapcommon.dev.beanfactory;

/**
 * Makes an instance from constructor arguments.
 */
public interface InstanceSupplier {

    /**
     * args may be null.
     */
    Object get(Object... args);
}
