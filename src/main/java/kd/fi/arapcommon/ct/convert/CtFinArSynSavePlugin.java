/*
 * Before field mapping, passes the ct data entities to CtBotpHelper.processOperator. Before
 * saving, it validates each bill and stamps the same fixed source-type and status codes as the
 * other save plug-ins. After the target bill operation it delegates the coop status update to
 * CtBotpHelper.
 */
package kd.fi.arapcommon.ct.convert;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.ct.helper.CtBotpHelper;

public class CtFinArSynSavePlugin  implements ICtSavePlugIn {

    private static Log logger = LogFactory.getLog(CtFinArSynSavePlugin.class);

    @Override
    public void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
        List<CtDataEntity> ctDataEntities = e.getCtDataEntities();
        logger.info("CtFinArSynSavePlugin-beforeFieldMapping");
        CtBotpHelper.processOperator(ctDataEntities);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        logger.info("CtFinArSynSavePlugin-begin:" + RequestContext.get().getTenantId());
        List<DynamicObject> datas = e.getDynamicObjects();
        for (DynamicObject entity : datas) {
            // Validation runs before the codes are set, and no amount fields are touched on these
            // bills.
            CtBotpHelper.validSrcFileds(entity);
            entity.set("billsrctype", "21");
            entity.set("billstatus", "A");
        }
    }

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        // The event is passed on unchanged.
        CtBotpHelper.updateCoopstatus(e);
    }
}
