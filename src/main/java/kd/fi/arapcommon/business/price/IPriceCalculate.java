package kd.fi.arapcommon.business.price;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 计价要素的接口定义
 */
@SdkDeprecated
public interface IPriceCalculate {
    /**
     * 计算接口
     */
    void calculate();
}
