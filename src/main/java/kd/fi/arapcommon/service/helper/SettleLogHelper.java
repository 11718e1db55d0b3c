/*
 * Creates and saves settlement log records and writes settlement details to the application log.
 * newSettleLog4Scheme builds a log header from a scheme object, marks it as in progress and saves
 * it at once through saveSettleLog4Scheme in a separate transaction. newLogEntry then adds
 * execution rows to that header in memory only, so the header must be saved again for those rows
 * to reach the database. The log* methods turn settlement inputs, generated records and
 * purchase-interface parameters into text for the shared logger, catching any Exception so a
 * logging failure never reaches the settlement code.
 */
package kd.fi.arapcommon.service.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.enums.SettleLogExecStatusEnum;
import kd.fi.arapcommon.enums.SettleTypeEnum;
import kd.fi.arapcommon.vo.BillSettleVO;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

public class SettleLogHelper {
    /**
     * Shared logger used by every log* method.
     */
    public static final Log logger = LogFactory.getLog(SettleLogHelper.class);
    
    /**
     * 生成结算方案日志的基本信息，并保存
     * 
     * @param scheme 结算方案参数
     * @param settleLogEntity 结算日志实体编码
     * @return 生成的结算日志
     */
    public static DynamicObject newSettleLog4Scheme(DynamicObject scheme, String settleLogEntity) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(settleLogEntity);
        // The id sequence is keyed by "t_" plus the entity name; entity "xyz" draws from "t_xyz".
        long logId = DB.genLongId("t_" + settleLogEntity);
        log.set("id", logId);
        // The bill number is the creation time down to milliseconds. The four-letter SSSS pattern
        // pads milliseconds to four digits, so 7 ms is written as "0007".
        log.set("billno", new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date()));
        log.set("billstatus", "B");
        // The scheme must carry an "executer" reference; it becomes the log's creator.
        log.set("creator", scheme.getDynamicObject("executer"));
        // This is a second new Date, so begintime can be a few milliseconds later than the time in
        // billno.
        log.set("begintime", new Date());
        
        // The settlement type is always MATCH, whatever the scheme contains.
        log.set("settletype", SettleTypeEnum.MATCH.getValue());
        
        log.set("schemename", scheme.getString("name"));
        log.set("schemeno", scheme.getString("number"));
        log.set("schemepk", scheme.getPkValue());
        // Every header starts in the DOING execution status.
        log.set("executestatus", SettleLogExecStatusEnum.DOING.getValue());
        
        // The header is saved before it is returned, so it exists in the database before any
        // entries are added.
        saveSettleLog4Scheme(log);
        
        return log;
    }

    /**
     * 使用新事务保存结算基本日志，保存失败时回滚该事务
     * 
     * @param log 结算日志
     */
    public static void saveSettleLog4Scheme(DynamicObject log) {
        // requiresNew runs the save in its own transaction, so the header commits or rolls back
        // apart from any transaction the caller holds. Closing the handle at the end of
        // try-with-resources ends that transaction.
        try (TXHandle tx = TX.requiresNew("savesettlelog4scheme")) {
            try {
                SaveServiceHelper.save(new DynamicObject[] {log});
            } catch (Throwable exc) {
                // The failure is not rethrown. The caller gets no signal, and the log object is
                // returned as if it had been saved.
                tx.markRollback();
            }
        }
    }

    /**
     * 生成结算日志执行记录，不写库
     * 
     * @param log 日志主数据
     * @param settleRelation 结算关系
     * @param mainOrgId 主方组织
     * @return 新增的日志分录
     */
    public static DynamicObject newLogEntry(DynamicObject log, String settleRelation, long mainOrgId) {
        String entityName = log.getDataEntityType().getName();
        // The entry row type comes from the cached metadata of the log's own entity. The cast
        // requires "entryentity" to be an entry property.
        EntryProp prop = (EntryProp) EntityMetadataCache.getDataEntityType(entityName).findProperty("entryentity");
        DynamicObjectType dt = prop.getDynamicCollectionItemPropertyType();
        DynamicObject entryObject = new DynamicObject(dt);
        // Entry ids come from a sequence named after the entity plus "entry"; "xyz" gives
        // "t_xyzentry".
        long logEntryId = DB.genLongId("t_" + entityName + "entry");
        entryObject.set("id", logEntryId);
        entryObject.set("org", mainOrgId);
        entryObject.set("settlerelation", settleRelation);
        
        // The row is only attached to the header's collection; nothing is written to the database
        // here.
        log.getDynamicObjectCollection("entryentity").add(entryObject);
        
        return entryObject;
    }

    /**
     * 异常堆栈信息转换为字符串
     * @param e 异常
     * @return 异常类名、消息及堆栈信息
     */
    public static String getStackTraceMessage(Throwable e) {
        StringBuilder sb = new StringBuilder();
        // The output begins with "ClassName:message" on one line; a null message prints as "null".
        sb.append(e.getClass().getName()).append(':');
        sb.append(e.getMessage()).append('\n');
        StackTraceElement[] stackArray = e.getStackTrace();
        // Each stack frame's toString is written on its own line, outermost call last.
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element).append('\n');
        }
        return sb.toString();
    }

    /**
     * 打印结算过程中的参数、过程数据
     * 
     * @param mainList 主方参与结算明细数据
     * @param asstList 辅方参与结算明细数据
     * @param settleRelation 结算关系
     * @param scheme 结算方案
     * @param settleType 结算类型
     */
    public static void logBeginSettle(List<BillSettleVO> mainList, List<BillSettleVO> asstList, String settleRelation, SettleSchemeVO scheme, String settleType) {
        // The whole body is guarded, so an error in a toString or a resource lookup is logged at
        // error level instead of breaking settlement.
        try {
            //结算相关信息
            StringBuilder mainStr = new StringBuilder();
            // The header line joins relation, type, the scheme's toString and the number of
            // main-side rows before the rows themselves.
            mainStr.append(ResManager.loadKDString("-----结算关系关系:", "SettleLogHelper_0", "fi-arapcommon", new Object[0])).append(settleRelation).append(
                            ResManager.loadKDString(" 结算类型：", "SettleLogHelper_1", "fi-arapcommon", new Object[0])).append(settleType).append("-----\r\n")
                .append(ResManager.loadKDString("-----结算相关参数:", "SettleLogHelper_2", "fi-arapcommon", new Object[0])).append(scheme).append("-----\r\n")
                .append(ResManager.loadKDString("--主方参与结算明细数据：", "SettleLogHelper_3", "fi-arapcommon", new Object[0])).append(mainList.size()).append(
                            ResManager.loadKDString("条，具体信息：--", "SettleLogHelper_4", "fi-arapcommon", new Object[0])).append("\r\n");
            //主方结算明细全量数据
            for (BillSettleVO main : mainList) {
                mainStr.append(main).append("\r\n");
            }
            // Main-side and assistant-side data go out as two separate info entries, which keeps
            // each message smaller.
            logger.info(mainStr.toString());
            
            //辅方结算明细全量数据
            StringBuilder asstStr = new StringBuilder();
            asstStr.append(ResManager.loadKDString("--辅方参与结算明细数据：", "SettleLogHelper_5", "fi-arapcommon", new Object[0])).append(asstList.size()).append(
                            ResManager.loadKDString("条，具体信息：--", "SettleLogHelper_4", "fi-arapcommon", new Object[0])).append("\r\n");
            for (BillSettleVO asst : asstList) {
                asstStr.append(asst).append("\r\n");
            }
            // Second entry: the assistant-side count followed by one line per row.
            logger.info(asstStr.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }
    
    /**
     * 本次生成的结算记录日志
     * 
     * @param resultList 结算记录集合
     */
    public static void logSettleRecord(List<SettleRecordVO> resultList) {
        try {
            // Each record prints as "index-label record", then the assistant label, then one line
            // per entry.
            StringBuilder vrStr = new StringBuilder();
            vrStr.append(ResManager.loadKDString("----本次生成结算记录：", "SettleLogHelper_6", "fi-arapcommon", new Object[0])).append(resultList.size()).append(
                            ResManager.loadKDString("条待保存，具体信息：----", "SettleLogHelper_7", "fi-arapcommon", new Object[0])).append("\r\n");
            //结算记录相关数据
            for (int i = 0; i < resultList.size(); i++) {
                SettleRecordVO vo = resultList.get(i);
                // The index is zero-based, so the first record is prefixed with 0.
                vrStr.append(i).append(ResManager.loadKDString("-结算记录主方：", "SettleLogHelper_8", "fi-arapcommon", new Object[0])).append(vo).append("\r\n");
                // This label ends without a line break, so the first entry is printed on the same
                // line as the label.
                vrStr.append(ResManager.loadKDString("结算记录辅方：", "SettleLogHelper_9", "fi-arapcommon", new Object[0]));
                // A record whose entry list is empty prints only the label, so the next record's
                // line follows it directly.
                List<SettleRecordEntryVO> vrEntrys = vo.getEntrys();
                for (SettleRecordEntryVO entry : vrEntrys) {
                    vrStr.append(entry).append("\r\n");
                }
            }
            logger.info(vrStr.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }
    
    /**
     * 反结算后结算记录日志
     * 
     * @param resultList 反结算记录
     * @param scheme 反结算方案参数
     */
    public static void logUnSettle(List<SettleRecordVO> resultList, SettleSchemeVO scheme) {
        try {
            StringBuilder vrStr = new StringBuilder();
            // Unlike logSettleRecord, this log starts with the unsettle scheme's parameters. Each
            // record then follows in the same layout.
            vrStr.append(ResManager.loadKDString("--本次反结算相关参数：", "SettleLogHelper_10", "fi-arapcommon", new Object[0])).append(scheme).append("\r\n");
            vrStr.append(ResManager.loadKDString("--本次反结算记录：", "SettleLogHelper_11", "fi-arapcommon", new Object[0])).append(resultList.size()).append(
                            ResManager.loadKDString("条，具体信息：--", "SettleLogHelper_4", "fi-arapcommon", new Object[0])).append("\r\n");
            //结算记录相关数据
            for (int i = 0; i < resultList.size(); i++) {
                SettleRecordVO vo = resultList.get(i);
                vrStr.append(i).append(ResManager.loadKDString("-结算记录主方：", "SettleLogHelper_8", "fi-arapcommon", new Object[0])).append(vo).append("\r\n");
                vrStr.append(ResManager.loadKDString("结算记录辅方：", "SettleLogHelper_9", "fi-arapcommon", new Object[0]));
                List<SettleRecordEntryVO> vrEntrys = vo.getEntrys();
                for (SettleRecordEntryVO entry : vrEntrys) {
                    vrStr.append(entry).append("\r\n");
                }
            }
            logger.info(vrStr.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }
    
    /**
     * @param disposeList 结算/反结算消息集合
     * @param settle 结算true/反结算false
     */
    public static void logInvokeScmcParam(List<Map<String, Object>> disposeList, boolean settle) {
        try {
            // The settle flag picks the label, settlement when true and unsettlement when false.
            String name = settle ? ResManager.loadKDString("应付-付款结算", "SettleLogHelper_12", "fi-arapcommon", new Object[0]) :
                ResManager.loadKDString("应付-付款反结算", "SettleLogHelper_13", "fi-arapcommon", new Object[0]);
            StringBuilder paramStr = new StringBuilder();
            // The header reports the full list size, even when fewer rows are printed below.
            paramStr.append("-----").append(name).append(ResManager.loadKDString("调用采购接口参数集合中有", "SettleLogHelper_14", "fi-arapcommon", new Object[0])).append(disposeList.size())
                .append(ResManager.loadKDString("条信息：-----", "SettleLogHelper_15", "fi-arapcommon", new Object[0])).append("\r\n");
            //最多打印前100条
            int listSize = Math.min(disposeList.size(), 100);
            for (int i = 0; i < listSize; i++) {
                Map<String, Object> map = disposeList.get(i);
                // Values are read by fixed keys. A missing key prints as "null" and does not raise
                // an error.
                paramStr.append(ResManager.loadKDString("核心单据id：", "SettleLogHelper_16", "fi-arapcommon", new Object[0])).append(map.get("mainbillid"))
                    .append(ResManager.loadKDString(" 核心单据行id:", "SettleLogHelper_17", "fi-arapcommon", new Object[0])).append(map.get("mainbillentryid"))
                    .append(ResManager.loadKDString(" 应付单据id:", "SettleLogHelper_18", "fi-arapcommon", new Object[0])).append(map.get("apbillid"))
                    .append(ResManager.loadKDString(" 应付单据分录id:", "SettleLogHelper_19", "fi-arapcommon", new Object[0])).append(map.get("apbillentryid"))
                    .append(ResManager.loadKDString(" 付款单币种id:", "SettleLogHelper_20", "fi-arapcommon", new Object[0])).append(map.get("currencyid"))
                    .append(ResManager.loadKDString(" 本次结算/反结算金额:", "SettleLogHelper_21", "fi-arapcommon", new Object[0])).append(map.get("paidamount"))
                    .append("\r\n");
            }
            logger.info(paramStr.toString());
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
