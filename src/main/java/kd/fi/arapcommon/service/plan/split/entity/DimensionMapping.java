/*
 * Pairs a field key on the detail entry with the field key on the plan entry it corresponds to;
 * instances are filled by setters or created with both keys at once.
 */
package kd.fi.arapcommon.service.plan.split.entity;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 分录分摊维度与计划分录计划的映射关系
 *
 */
public class DimensionMapping {
    /**
     * 分录分摊维度
     */
    private String detailEntryKey;

    /**
     * 计划分录维度
     */
    private String planEntryKey;

    public DimensionMapping() {
    }

    /**
     * Neither key is checked, so null or empty keys are kept as given.
     */
    public DimensionMapping(String detailEntryKey, String planEntryKey) {
        this.detailEntryKey = detailEntryKey;
        this.planEntryKey = planEntryKey;
    }
    @SdkDeprecated
    public String getDetailEntryKey() {
        return detailEntryKey;
    }

    public void setDetailEntryKey(String detailEntryKey) {
        this.detailEntryKey = detailEntryKey;
    }
    @SdkDeprecated
    public String getPlanEntryKey() {
        return planEntryKey;
    }

    public void setPlanEntryKey(String planEntryKey) {
        this.planEntryKey = planEntryKey;
    }
}
