/*
 * Base plugin for close-account operations. The "closedate" option is parsed once and cached, and
 * the next close date is derived from it as the following day. Before the transaction, every
 * record gets that next date as currentdate, has its entryentity cleared, and is saved. The added
 * validator receives the close date and the entity key that subclasses must supply by overriding
 * getCloseAccountEntity.
 */
package kd.fi.arapcommon.opplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.validator.CloseAccountValidatorBase;

/**
 * 关账操作基类
 */
public class CloseAccountBaseOp extends AbstractOperationServicePlugIn {
    protected Date closeDate; // 本次结账日期
    protected Date nextCloseDate; // 下次结账日期

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> selector = e.getFieldKeys();
        selector.add("isfinishinit");
        selector.add("currentdate");
        selector.add("startdate");
        selector.add("entryentity");
        selector.add("entryentity.failedmessage");
        selector.add("entryentity.billtype");
        selector.add("entryentity.count");
        selector.add("entryentity.duedate");
        selector.add("entryentity.status");
    }

    protected Date getCloseDate() {
        // The parsed value is cached in the field, so the option is parsed at most once per plugin
        // instance.
        if (closeDate == null) {
            String closeDateString = this.getOption().getVariableValue("closedate");
            try {
                // The text must carry a time part down to seconds; a date-only value fails here.
                closeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(closeDateString);
            } catch (ParseException e) {
                // A ParseException is rethrown as a system-error KDException.
                throw new KDException(e, BosErrorCode.systemError);
            }
        }
        return closeDate;
    }

    protected Date getNextCloseDate() {
        if (nextCloseDate == null) {
            // Moves one day past the close date, then passes the result through
            // DateUtils.getDataFormat with true.
            nextCloseDate = DateUtils.getNextDay(getCloseDate(), 1);
            nextCloseDate = DateUtils.getDataFormat(nextCloseDate, true);
        }
        return nextCloseDate;
    }

    protected String getCloseAccountEntity() {
        // The default throws, so a subclass that does not override this fails as soon as
        // validators are added.
        throw new RuntimeException(ResManager.loadKDString("子类覆写需要返回关账实体标识。", "CloseAccountBaseOp_0", "fi-arapcommon", new Object[] {}));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] infos = e.getDataEntities();
        // The guard is needed because infos[0] supplies the entity type used to save the whole
        // array.
        if (infos.length > 0) {
            for (DynamicObject info : e.getDataEntities()) {
                info.set("currentdate", getNextCloseDate());
                // Clearing entryentity stops rows left by an earlier run from being saved again.
                info.set("entryentity", null);
            }
            SaveServiceHelper.save(infos[0].getDataEntityType(), infos);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        CloseAccountValidatorBase v = new CloseAccountValidatorBase();
        // This is the first read of the "closedate" option, so it must be present and parseable
        // when validators are added.
        v.setCloseDate(getCloseDate());
        v.setEntityKey(getCloseAccountEntity());
        e.addValidator(v);
    }
}
