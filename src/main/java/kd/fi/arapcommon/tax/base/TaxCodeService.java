package kd.fi.arapcommon.tax.base;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 税码计算服务: sets the tax codes of a batch of bills of one type from the tax service and recomputes their
 * amounts. The bill type is taken from the first bill of the batch.
 */
public abstract class TaxCodeService {
    /** 是否应收: the batch is of an AR bill type (ar_*). */
    protected boolean isAr;
    /** 单据实体标识 of the batch. */
    protected String entityName;

    /**
     * 设置税码并重算金额
     *
     * @param bills bills of one type; the caller saves them
     */
    public abstract void setTax(DynamicObject[] bills);

    /**
     * Takes the entity name and the AR/AP side from the first bill of the batch.
     *
     * @param firstBill 第一张单据
     */
    protected void initGlobalVariable(DynamicObject firstBill) {
        entityName = firstBill.getDataEntityType().getName();
        // Only the first bill is read, so a batch that mixes AR and AP bills is handled entirely
        // as the first bill's side and entity.
        isAr = entityName.startsWith("ar_");
    }
}
