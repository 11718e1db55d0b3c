package kd.fi.arapcommon.invcloud.call;

import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;

/**
 * 发票云服务调用: the invoice-cloud calls, one implementation per generation of the cloud's API, chosen by
 * {@link kd.fi.arapcommon.invcloud.CallCloudServiceFactory}.
 */
public interface ICallCloudService {

    /** 更新发票云上信息（如下载地址） */
    Object updateInvoiceCloud(List<Long> invoiceIds);

    /** 释放发票 */
    Object releaseInvoice(List<Long> invoiceIds);

    /** 按组织及流水号（逗号分隔）查询云上发票 */
    List<InvoiceVO> queryCloudInvoice(Map<Long, String> orgForSerialMap);

    /** 更新发票抵扣信息 */
    Object updateTaxDeduction(List<Long> invoiceIds);

    /** 构建发票详情界面参数 */
    Map<String, Object> buildViewInvoiceParam(List<Long> billIds, String entityName, List<String> serialNos);

    /** 展示发票助手 */
    void showInvoiceAssistant(AbstractFormPlugin plugin);

    /** 实时查询云上票池并更新发票 */
    Object updateCloudInvoicePool(List<Long> invoiceIds);
}
