package kd.fi.arapcommon.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The preset invoice micro-business types (bd_invoicebiztype), each named by its number; SP00002_S is the daily
 * business, whose invoices are deductible by default.
 */
public enum InvoiceBizTypeEnum {

    SP00001_S,
    SP00002_S,
    SP00003_S,
    SP00004_S;

    /**
     * @return the id of the preset invoice micro-business type of this number, or 0 when there is none
     */
    public long getValue() {
        DynamicObject type = QueryServiceHelper.queryOne("bd_invoicebiztype", "id",
                new QFilter[] {new QFilter("number", "=", name())});
        return type == null ? 0L : type.getLong("id");
    }
}
