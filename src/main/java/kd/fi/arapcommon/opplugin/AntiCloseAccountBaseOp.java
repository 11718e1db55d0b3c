/*
 * Base operation for reversing an account close. It reads the anti-close date once from the
 * operation option and caches it. It then hands that date, together with an entity key that a
 * subclass must supply, to AntiCloseAccountValidatorBase. When the transaction begins, it moves
 * every record's current date past that date, clears its entry rows and saves the records.
 * Subclasses must override getCloseAccountEntity, because onAddValidators calls it and the base
 * version throws.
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
import kd.fi.arapcommon.validator.AntiCloseAccountValidatorBase;

/**
 * @Description 反结账处理基类
 */
public class AntiCloseAccountBaseOp extends AbstractOperationServicePlugIn {

    /**
     * Filled lazily by getAntiCloseDate, so the validator setup and the transaction step reuse one
     * parsed value.
     */
    protected Date anticloseDate;

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        super.onPreparePropertys(e);
        //增加必要字段
        //止于日期
        List<String> selector = e.getFieldKeys();
        // Loaded so that beginOperationTransaction can overwrite currentdate and clear entryentity
        // on the loaded records.
        selector.add("isfinishinit");
        selector.add("currentdate");
        selector.add("startdate");

        //分录
        selector.add("entryentity");
        selector.add("entryentity.failedmessage");
        selector.add("entryentity.billtype");
        selector.add("entryentity.count");
        selector.add("entryentity.duedate");
        selector.add("entryentity.status");
    }

    /**
     * Parses the "anticlosedate" option variable with the pattern yyyy-MM-dd HH:mm:ss; a
     * ParseException is rethrown as a KDException with systemError.
     */
    protected Date getAntiCloseDate(){
        if(anticloseDate==null){
            String closeDateString = getOption().getVariableValue("anticlosedate");
            try {
                anticloseDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(closeDateString);
            } catch (ParseException e) {
                throw new KDException(e, BosErrorCode.systemError);
            }
        }

        return anticloseDate;
    }

    /**
     * The base version always throws, so any subclass used with this operation has to return the
     * close-account entity key.
     */
    protected String getCloseAccountEntity(){
        throw new RuntimeException(ResManager.loadKDString("子类覆写需要返回关账实体标识。","AntiCloseAccountBaseOp_0",
                "fi-arapcommon", new Object[0]));
    }

    @Override
    public  void beginOperationTransaction(BeginOperationTransactionArgs e){
        super.beginOperationTransaction(e);

        //清理分录
        DynamicObject[] infos = e.getDataEntities();
        if(infos.length > 0){
            for(DynamicObject info : e.getDataEntities()){
                // Shifts currentdate with DateUtils.getNextDay(date, 1), relative to the
                // anti-close date.
                info.set("currentdate", DateUtils.getNextDay(getAntiCloseDate(), 1));
                info.set("entryentity", null);
            }
            // Saves all records in one call, using the first record's type; the length check above
            // means an empty array skips saving.
            SaveServiceHelper.save(infos[0].getDataEntityType(), infos);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        super.onAddValidators(e);
        //反结账备份清理
        AntiCloseAccountValidatorBase v = new AntiCloseAccountValidatorBase();
        v.setAntiCloseDate(getAntiCloseDate());
        v.setEntityKey(getCloseAccountEntity());
        e.addValidator(v);
    }
}
