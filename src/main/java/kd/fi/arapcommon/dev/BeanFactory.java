/*
 * Creates an instance of a requested class. A BeanConfig entry keyed by the class's simple name
 * can swap in another implementation class, and registerBean writes such entries.
 */
package kd.fi.arapcommon.dev;

import kd.bos.util.StringUtils;
import kd.fi.arapcommon.dev.beanfactory.DefaultInstanceSupplier;
import kd.fi.arapcommon.dev.beanfactory.InstanceSupplier;
import kd.fi.arapcommon.util.BeanConfig;
import kd.sdk.annotation.SdkDeprecated;

public class BeanFactory {


    // 静态工厂方法
    @SdkDeprecated
    public static <T> T getBean(Class<T> beanClass, Object... constructorArgs) {
        // 从BeanConfig中获取
        String beanName = beanClass.getSimpleName();
        // The lookup uses the simple name only, so two classes with the same simple name share one
        // override.
        String instanceClass = BeanConfig.get(beanName);
        if (!StringUtils.isEmpty(instanceClass)) {
            try {
                // An unknown configured class name surfaces as a RuntimeException wrapping
                // ClassNotFoundException.
                beanClass = (Class<T>) Class.forName(instanceClass);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // The constructor arguments are forwarded unchanged to the supplier, which builds the
        // resolved class.
        InstanceSupplier instanceSupplier = new DefaultInstanceSupplier(beanClass);
        return (T) instanceSupplier.get(constructorArgs);
    }

    /**
     * 注册Bean
     *
     * @param beanName  Bean名称
     * @param beanClass 实现类
     */
    public static <T> void registerBean(String beanName, Class<T> beanClass) {
        // Stores the fully qualified name, which getBean later loads with Class.forName.
        BeanConfig.put(beanName, beanClass.getName());
    }


}
