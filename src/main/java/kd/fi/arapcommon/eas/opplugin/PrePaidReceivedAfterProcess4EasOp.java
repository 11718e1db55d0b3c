/*
 * Runs after a receipt or prepayment operation commits and fills in missing exchange-rate tables
 * and base currencies on the bills. Values come from the organization's AR or AP initialization
 * record, chosen by whether the entity name starts with "ar". The bills are reloaded with only
 * org, exratetable and basecurrency, then patched and saved. The saved bills are then passed to
 * JournalService to push and save journals.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.journal.JournalService;

/**
 * @Description: 收/预付款后续处理
 */
public class PrePaidReceivedAfterProcess4EasOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(PrePaidReceivedAfterProcess4EasOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("org");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        logger.info("PrePaidReceivedAfterProcess4EasOp endOperationTransaction begin.");
        // Works on freshly loaded copies by id rather than on the event's entities, so only the
        // selector fields are present on what gets saved and journaled.
        DynamicObject[] dataEntities = getBills(e);
        Set<Long> orgIds = new HashSet<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            orgIds.add(dataEntity.getLong("org.id"));
        }
        Map<Long, DynamicObject> initObjMap = getInitObjMap(orgIds);

        for (DynamicObject dataEntity : dataEntities) {
            long orgId = dataEntity.getLong("org.id");
            DynamicObject initObj = initObjMap.get(orgId);
            // Bills whose organization has no initialization record are left as they are, but they
            // are still saved and journaled below.
            if (initObj == null) {
                continue;
            }
            // Values are copied only into empty fields, so a bill's own exchange-rate table or
            // base currency is never overwritten.
            if (dataEntity.getDynamicObject("exratetable") == null) {
                dataEntity.set("exratetable", initObj.getDynamicObject("exratetable"));
            }
            if (dataEntity.getDynamicObject("basecurrency") == null) {
                dataEntity.set("basecurrency", initObj.getDynamicObject("standardcurrency"));
            }
        }
        // Every reloaded bill is saved, whether or not it changed.
        SaveServiceHelper.save(dataEntities);

        JournalService journalService = new JournalService();
        journalService.pushAndSaveJournals(dataEntities);
        logger.info("PrePaidReceivedAfterProcess4EasOp endOperationTransaction end.");
    }

    private DynamicObject[] getBills(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> billIds = Arrays.stream(dataEntities).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        // The selector list is joined with commas, giving the property string
        // "org,exratetable,basecurrency".
        return BusinessDataServiceHelper.load(billEntityType.getName(), String.join(",", getSelector()),
                new QFilter[]{new QFilter("id", "in",billIds)});
    }

    private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {
        boolean isAr = billEntityType.getName().startsWith("ar");
        DynamicObject[] initObjs = BusinessDataServiceHelper.load(isAr ? "ar_init" : "ap_init",
                "exratetable,standardcurrency,org", new QFilter[]{ new QFilter("org", "in", orgIds) });
        Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
        for (DynamicObject initObj : initObjs) {
            // Keyed by organization id; if one organization had several initialization records,
            // the last one loaded would win.
            initObjMap.put(initObj.getLong("org.id"), initObj);
        }
        return initObjMap;
    }

    private List<String> getSelector() {
        List<String> selector = new ArrayList<>(64);
        selector.add("org");
        selector.add("exratetable");
        selector.add("basecurrency");
        return selector;
    }
}
