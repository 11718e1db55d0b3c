// Stand-in for the AR module: the conversion plug-in of the rule that makes red write-off bills from AR estimated
// bills (ar_busbill to ar_busbill). Each made bill becomes an adjustment of its source (isadjust, sourcebilltype,
// sourcebillid, billno "<source billno>-W"); each entry row points at its source bill and row (e_srcbillid,
// e_srcentryid) and has its quantity and amount fields negated.
package kd.fi.ar.convert;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.property.AmountProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ArBusBillWoffConvertPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        String src = getSrcMainType().getName();
        for (ExtendedDataEntity entity : e.getTargetExtDataEntitySet().FindByEntityKey(getTgtMainType().getName())) {
            DynamicObject bill = entity.getDataEntity();
            long srcId = 0L;
            for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
                DynamicObject link = row.getDynamicObjectCollection("entry_lk").get(0);
                srcId = link.getLong("entry_lk_sbillid");
                row.set("e_srcbillid", srcId);
                row.set("e_srcentryid", link.getLong("entry_lk_sid"));
                for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                    if (p instanceof AmountProp || "e_quantity".equals(p.getName())) {
                        BigDecimal v = row.getBigDecimal(p.getName());
                        row.set(p.getName(), v == null ? null : v.negate());
                    }
                }
            }
            DynamicObject source = BusinessDataServiceHelper.loadSingle(srcId, src);
            bill.set("isadjust", Boolean.TRUE);
            bill.set("sourcebilltype", src);
            bill.set("sourcebillid", srcId);
            bill.set("billno", source == null ? null : source.getString("billno") + "-W");
        }
    }
}
