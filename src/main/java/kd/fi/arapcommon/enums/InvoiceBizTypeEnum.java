package kd.fi.arapcommon.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The preset invoice micro-business types (bd_invoicebiztype), named by their numbers.
 */
public enum InvoiceBizTypeEnum {

    SP00001_S, SP00002_S, SP00003_S, SP00004_S;

    /**
     * The id of the preset type with this number, or 0 when there is none.
     */
    public long getValue() {
        // Each call queries again, with nothing cached, so calling in a loop repeats the query.
        DynamicObject row = QueryServiceHelper.queryOne("bd_invoicebiztype", "id",
                new QFilter[] {new QFilter("number", "=", name())});
        // 0 means no preset type has this number, so check for it before using the result as an
        // id.
        return row == null ? 0L : row.getLong("id");
    }
}
