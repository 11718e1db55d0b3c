/*
 * Exposes static entry points to the invoice cloud, and each of them asks CallCloudServiceFactory
 * for the implementation at the time of the call, so a configuration change takes effect on the
 * next call. Most methods log their start, return an empty result without calling the service when
 * their input is empty, and otherwise delegate unchanged. queryCloudInvoice also checks that the
 * number of invoices returned matches the number of distinct serial numbers requested, and throws
 * if it does not.
 */
package kd.fi.arapcommon.invcloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;
import kd.sdk.annotation.SdkDeprecated;

public class CallCloudHelper {

    private static final  Log logger = LogFactory.getLog(CallCloudHelper.class);

    /**
     * 更新发票相关云上信息，如下载pdf地址等
     * @param invoiceIds 发票ID
     */
    public static Object updateInvoiceCloud(List<Long> invoiceIds) {
        logger.info("CallCloudHelper updateInvoiceCloud begin");
        // Empty input returns null without resolving a service.
        if(ObjectUtils.isEmpty(invoiceIds)) return null;
        return CallCloudServiceFactory.getCloudService().updateInvoiceCloud(invoiceIds);
    }


    /**
     * 释放发票
     * @param invoiceIds 发票ID
     */
    public static Object releaseInvoice(List<Long> invoiceIds){
        logger.info("CallCloudHelper releaseInvoice begin");
        if(ObjectUtils.isEmpty(invoiceIds)) return null;
        return CallCloudServiceFactory.getCloudService().releaseInvoice(invoiceIds);
    }

    /**
     * 按组织及流水号查询发票云上的发票信息
     * @param orgForSerialMap 组织与流水号（逗号分隔）的映射
     */
    public static List<InvoiceVO> queryCloudInvoice(Map<Long,String> orgForSerialMap) {
        logger.info("CallCloudHelper updateInvoiceCloud begin");
        if(ObjectUtils.isEmpty(orgForSerialMap)){
            // An empty map gives a new empty list, and the cloud is not called.
            return new ArrayList<>(2);
        }
        List<InvoiceVO>  invoiceVoList= CallCloudServiceFactory.getCloudService().queryCloudInvoice(orgForSerialMap);
        // 判断是否有发票记录缺失
        Set<String > allSerinals=new HashSet<>(32);
        // Each map value is a comma-separated list of serials. They go into a set, so a serial
        // repeated across orgs counts once: {1:"A,B", 2:"C"} becomes {A,B,C}, and exactly three
        // invoices must come back.
        for(String serinals :orgForSerialMap.values()){
            if(serinals.contains(",")){
                String[] split = serinals.split(",");
                allSerinals.addAll(Arrays.asList(split));
            }else {
                allSerinals.add(serinals);
            }
        }
        // Returned serials are kept in a list, so repeats in the response are each counted.
        List<String> allSerinalsFromInvCloud = invoiceVoList.stream().map(InvoiceVO::getSerialNo).collect(Collectors.toList());
        logger.info("CallCloudHelper updateInvoiceCloud allSerinals is "+allSerinals +" ， allSerinalsFromInvCloud is "+allSerinalsFromInvCloud+"。");
        // Only the counts are compared, not which serials were returned; any mismatch throws a
        // business exception.
        if (allSerinals.size()!=allSerinalsFromInvCloud.size()){
            throw new KDBizException(ResManager.loadKDString("存在发票信息丢失，请确认入参流水号准确性或发票云票池对应发票是否存在发票。",
                    "CallCloudHelper_0", "fi-ap-opplugin", new Object[0]));
        }
        return invoiceVoList;
    }


    /**
     * 更新发票抵扣信息
     * @param invoiceIds 发票ID
     */
    public static Object updateTaxDeduction(List<Long> invoiceIds) {
        logger.info("CallCloudHelper updateTaxDeduction begin");
        if(ObjectUtils.isEmpty(invoiceIds)) return null;
        return CallCloudServiceFactory.getCloudService().updateTaxDeduction(invoiceIds);
    }

    /**
     *  构建发票详情
     * @param billIds    单据分录主键集合
     * @param entityName 领域单据标识
     * @param serialNos  上送发票流水号数组
     * @return 发票详情界面参数
     */
    @SdkDeprecated
    public static Map<String, Object> buildViewInvoiceParam(List<Long> billIds, String entityName, List<String> serialNos) {
        logger.info("CallCloudHelper buildViewInvoiceParam begin");
        // Empty billIds returns a new empty map without calling the service.
        if(ObjectUtils.isEmpty(billIds)) return new HashMap<>(8);
        return CallCloudServiceFactory.getCloudService().buildViewInvoiceParam(billIds,entityName,serialNos) ;
    }

    /**
     * 展示发票助手
     * @param plugin 表单插件
     */
    public static void showInvoiceAssistant(AbstractFormPlugin plugin) {
        logger.info("CallCloudHelper showInvoiceAssistant begin");
        // The form plugin is passed straight to the selected implementation, with no input check.
        CallCloudServiceFactory.getCloudService().showInvoiceAssistant(plugin) ;
    }

    /**
     * 更新发票实时查询云上的票池信息
     * @param invoiceIds 发票ID
     */
    public static Object updateCloudInvoicePool(List<Long> invoiceIds) {
        logger.info("CallCloudHelper updateCloudInvoicePool begin");
        // Delegates directly; unlike the other id-based methods, an empty id list is still sent to
        // the service.
        return CallCloudServiceFactory.getCloudService().updateCloudInvoicePool(invoiceIds) ;
    }

}
