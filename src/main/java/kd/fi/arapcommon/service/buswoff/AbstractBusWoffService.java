package kd.fi.arapcommon.service.buswoff;

import java.util.List;

/**
 * The pairing of a write-off mode: on which fields a finance bill row and a business bill row belong together.
 * Field names are those of the rows (the finance bill's detail row, the business bill's "entry" row); a name
 * "a.b" reads b of the row's first a row (a link row).
 */
public abstract class AbstractBusWoffService {

    /**
     * Adds the pairing fields, the i-th finance field to be equal to the i-th business field.
     * @param finMatchFields 财务单据匹配字段
     * @param busMatchFields 业务单据匹配字段
     */
    public abstract void initMatchSelector(List<String> finMatchFields, List<String> busMatchFields);
}
