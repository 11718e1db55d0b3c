/*
 * Holds one plan row built from a detail group: the group, a rate and a due date. The static
 * converter flattens a list of rows into a lookup from detail entry index to the split dimension
 * id of the group that holds it.
 */
package kd.fi.arapcommon.service.plan.split.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

public class PlanRowData {
    private DetailGroupData groupData;
    private BigDecimal rate;
    private Date dueDate;

    public PlanRowData() {
    }
    
    public PlanRowData(DetailGroupData groupData, Date dueDate) {
    	this.groupData = groupData;
    	this.dueDate = dueDate;
    	// Defaults the rate to 100.00 with scale 2, which is unequal under equals() to a
    	// BigDecimal 100 with scale 0.
    	this.rate = new BigDecimal("100.00");
    }
    
    public PlanRowData(DetailGroupData groupData,BigDecimal rate, Date dueDate) {
        this.groupData = groupData;
        this.rate = rate;
        this.dueDate = dueDate;
    }

    @SdkDeprecated
    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    @SdkDeprecated
    public DetailGroupData getGroupData() {
        return groupData;
    }

    public void setGroupData(DetailGroupData groupData) {
        this.groupData = groupData;
    }
    @SdkDeprecated
    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * 明细上的分摊维度转成<明细行号,分摊维度id>
     * @param planRowDatas
     * @return
     */
    @SdkDeprecated
    public static Map<Integer, Integer> convertDetailSplitDimension(List<PlanRowData> planRowDatas) {
        // Each index in each row's group maps to that group's split dimension id, and an index in
        // two groups keeps the later row's id, e.g. groups {0,1 → 5} then {1,2 → 7} give {0→5,
        // 1→7, 2→7}. A row with a null group or null index list throws NullPointerException.
        Map<Integer,Integer> result = new HashMap<Integer, Integer>(8);
        for(PlanRowData planRowData: planRowDatas){
            DetailGroupData groupData = planRowData.getGroupData();
            int splitDimensionId = groupData.getSplitDimensionId();
            List<Integer> detailEntryIndexs = groupData.getDetailEntryIndexs();
            for(Integer detailEntryIndex: detailEntryIndexs){
                result.put(detailEntryIndex,splitDimensionId);
            }
        }
        return result;
    }
}
