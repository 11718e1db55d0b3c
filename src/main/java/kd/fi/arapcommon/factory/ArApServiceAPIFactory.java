/*
 * Maps service names from the settle, invoice-match and verification enums to fully qualified
 * implementation class names, and turns a lookup into a live service object. The map is filled
 * once in the static initializer. Each getter reads it, throws a localized RuntimeException when
 * the name has no entry, and otherwise creates the class by name through TypesContainer. The other
 * typed getters delegate to getService, which wraps the created object in ArApServiceProxy with
 * the service name and returns the proxy's createObj result. getPushBillService skips that
 * wrapping and returns the created object directly.
 */
package kd.fi.arapcommon.factory;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.api.param.ServiceNameEnum;
import kd.fi.arapcommon.api.push.IPushBillService;
import kd.fi.arapcommon.api.settle.ISettleService;
import kd.fi.arapcommon.api.settle.IUnSettleService;
import kd.fi.arapcommon.api.settle.IUpdateSettleDateService;
import kd.fi.arapcommon.api.verify.IVerifyService;
import kd.fi.arapcommon.enums.ApInvoiceServiceEnum;
import kd.fi.arapcommon.enums.InvoiceMatchServiceEnum;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.service.ArApServiceProxy;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 应收应付服务工厂，通过此类获取服务实例。
 */
public class ArApServiceAPIFactory {

    /**
     * Keys are the getValue strings of ServiceNameEnum, ApInvoiceServiceEnum and
     * VerifyRelationEnum, all in one map, so a value shared by two constants keeps only the class
     * from the later put. The map is written only inside the static initializer and afterwards
     * only read, and class initialization makes the filled map visible to every thread that reads
     * it later.
     */
    private static final Map<String, String> serviceMap = new HashMap<>();

    static {

        // Class names are plain strings, resolved only when a getter runs, so the AP and AR
        // implementation packages are not referenced at compile time and an entry is only
        // exercised when its service is requested.
        serviceMap.put(ServiceNameEnum.APPAYSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.ApPaySettleServiceImpl");// 付款单核销实现
        serviceMap.put(ServiceNameEnum.APSELFSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.ApSelfSettleServiceImpl");// 应付单红票核销实现
        serviceMap.put(ServiceNameEnum.PAYSELFSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.PaySelfSettleServiceImpl");// 付款单红票核销实现
        serviceMap.put(ServiceNameEnum.APARSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.ApArSettleServiceImpl");// 应付抵应收强制结算实现
        serviceMap.put(ServiceNameEnum.PAYRECSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.PayRecSettleServiceImpl");// 付款抵收款强制结算实现

        serviceMap.put(ServiceNameEnum.ARRECSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArRecSettleServiceImpl");// 收款单核销实现
        serviceMap.put(ServiceNameEnum.ARSELFSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArSelfSettleServiceImpl");// 应收单红票核销实现
        serviceMap.put(ServiceNameEnum.RECSELFSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.RecSelfSettleServiceImpl");// 收款单红票核销实现
        serviceMap.put(ServiceNameEnum.ARAPSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArApSettleServiceImpl");// 应收抵应付强制结算实现
        serviceMap.put(ServiceNameEnum.RECPAYSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.RecPaySettleServiceImpl");// 收款抵付款强制结算实现
        serviceMap.put(ServiceNameEnum.BADDEBTRECOVERY.getValue(), "kd.fi.ar.mservice.api.settle.BaddebtRecoverySettleServiceImpl");// 坏账收回单核销实现

        // AP and AR each keep their own settle-date updater, so the caller picks the ledger by
        // choosing APUPDATESETTLEDATE or ARUPDATESETTLEDATE.
        serviceMap.put(ServiceNameEnum.APUPDATESETTLEDATE.getValue(), "kd.fi.ap.mservice.api.settle.ApUpdateSettleDateServiceImpl");// 更新核销日期实现
        serviceMap.put(ServiceNameEnum.ARUPDATESETTLEDATE.getValue(), "kd.fi.ar.mservice.api.settle.ArUpdateSettleDateServiceImpl");// 更新核销日期实现


        // Entries here can be fetched through getPushBillService, which returns the created object
        // itself, or through getService, which returns the ArApServiceProxy result instead.
        serviceMap.put(ServiceNameEnum.PUSHFINAP.getValue(), "kd.fi.ap.mservice.api.push.PushFinApBillServiceImpl");// 财务应付下推其他单据
        serviceMap.put(ServiceNameEnum.PUSHBUSAP.getValue(), "kd.fi.ap.mservice.api.push.PushBusApBillServiceImpl");// 商务应付下推其他单据
        serviceMap.put(ServiceNameEnum.BUSAPWOFF.getValue(), "kd.fi.ap.mservice.api.push.BusBillWoffServiceImpl");// 商务应付下推其他单据核销实现

        serviceMap.put(ServiceNameEnum.PUSHBUSAR.getValue(), "kd.fi.ar.mservice.api.push.PushBusArBillServiceImpl");// 商务应收下推其他单据
        serviceMap.put(ServiceNameEnum.PUSHFINAR.getValue(), "kd.fi.ar.mservice.api.push.PushFinArBillServiceImpl");// 财务应收下推其他单据
        serviceMap.put(ServiceNameEnum.BUSARWOFF.getValue(), "kd.fi.ar.mservice.api.push.BusBillWoffServiceImpl");// 商务应收下推其他单据核销实现
        // Transfer is split by ledger: FINARTRANSFER resolves into the AR package and
        // FINAPTRANSFER into the AP package.
        serviceMap.put(ServiceNameEnum.FINARTRANSFER.getValue(), "kd.fi.ar.mservice.api.push.FinArTransferServiceImpl");// 应收转应付与应付互转
        serviceMap.put(ServiceNameEnum.FINAPTRANSFER.getValue(), "kd.fi.ap.mservice.api.push.FinApTransferServiceImpl");// 应收转应付与应付互转

        //反核销
        serviceMap.put(ServiceNameEnum.ARUNSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArUnSettleServiceImpl");// 应收反核销
        serviceMap.put(ServiceNameEnum.APUNSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.ApUnSettleServiceImpl");// 应付反核销
        serviceMap.put(ServiceNameEnum.PUSHAPLIQUIDATION.getValue(), "kd.fi.ap.mservice.api.push.PushApLiquidationBillServiceImpl");
        serviceMap.put(ServiceNameEnum.PUSHARLIQUIDATION.getValue(), "kd.fi.ar.mservice.api.push.PushArLiquidationBillServiceImpl");
        serviceMap.put(ServiceNameEnum.PUSHFINADJUSTAP.getValue(), "kd.fi.ap.mservice.api.push.FinApAdjustServiceImpl");// 财务调整下推应付单
        serviceMap.put(ServiceNameEnum.PUSHFINADJUSTAR.getValue(), "kd.fi.ar.mservice.api.push.FinArAdjustServiceImpl");// 财务调整下推应收单
        serviceMap.put(ServiceNameEnum.INVOICESIGN.getValue(), "kd.fi.ap.mservice.api.push.InvoiceSignServiceImpl");// 发票签收服务
        serviceMap.put(ServiceNameEnum.PUSHPAYAPPLY.getValue(), "kd.fi.ap.mservice.api.push.PushPayApplyBillServiceImpl");// 商务应付、财务应付下推付款申请单

        // Write-off entries sit in a separate writeoff package per ledger, and REVCFMWRITEOFF also
        // resolves into the AR package.
        serviceMap.put(ServiceNameEnum.FINAPWRITEOFF.getValue(), "kd.fi.ap.mservice.api.writeoff.ApWriteOffServiceImpl");// 核销相关操作(核销生成单据、反核销等)
        serviceMap.put(ServiceNameEnum.FINARWRITEOFF.getValue(), "kd.fi.ar.mservice.api.writeoff.ArWriteOffServiceImpl");// 核销相关操作(核销生成单据、反核销等)
        serviceMap.put(ServiceNameEnum.REVCFMWRITEOFF.getValue(), "kd.fi.ar.mservice.api.writeoff.RevcfmWriteOffServiceImpl");// 核销相关操作(核销生成单据)


        serviceMap.put(ServiceNameEnum.ARPAYSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArPaySettleServiceImpl");// 应收核销应付强制结算实现
        serviceMap.put(ServiceNameEnum.APRECSETTLE.getValue(), "kd.fi.ap.mservice.api.settle.ApRecSettleServiceImpl");// 应付核销应收强制结算实现

        // 收款认领核销实现
        serviceMap.put(ServiceNameEnum.ARRECCLAIMSETTLE.getValue(), "kd.fi.ar.mservice.api.settle.ArRecClaimSettleServiceImpl");


        // 发票相关服务
        serviceMap.put(ApInvoiceServiceEnum.NOSRCCOLLECT.getValue(), "kd.fi.ap.business.invoice.collect.NoSrcCollectInvServiceImpl");// 无源单收票
        // Invoice entries use ApInvoiceServiceEnum keys and all point into
        // kd.fi.ap.business.invoice packages, so each invoice service here comes from the AP side.
        serviceMap.put(ApInvoiceServiceEnum.FINAPCOLLECT.getValue(), "kd.fi.ap.business.invoice.collect.FinApCollectInvServiceImpl");// 应付单下推开发票
        serviceMap.put(ApInvoiceServiceEnum.PAYAPPLYCOLLECT.getValue(), "kd.fi.ap.business.invoice.collect.PayApplyCollectInvServiceImpl");// 付款申请单下推开发票
        serviceMap.put(ApInvoiceServiceEnum.REPLACEINVCOLLECT.getValue(), "kd.fi.ap.business.invoice.collect.ReplaceApplyCollectInvServiceImpl");// 外币替换单下推开发票
        serviceMap.put(ApInvoiceServiceEnum.ASSGININVOICE.getValue(), "kd.fi.ap.business.invoice.InvoiceAssignService");// 发票分配服务
        serviceMap.put(ApInvoiceServiceEnum.INVOCIEADJUST.getValue(), "kd.fi.ap.business.invoice.InvoiceAdjustDiffService");// 发票差异调整服务
        serviceMap.put(ApInvoiceServiceEnum.SYNATTACHMENT.getValue(), "kd.fi.ap.business.invoice.InvoiceSynAttachmentService");// 单据同步附件
        serviceMap.put(ApInvoiceServiceEnum.CLOUDJSONRESOLVE.getValue(), "kd.fi.ap.business.invoice.Invoice4CloudResolveService");//  开具电票json解析
        serviceMap.put(ApInvoiceServiceEnum.APPLYDELETEINVROW.getValue(), "kd.fi.ap.business.invoice.delinv.ApplyInvEntryDeleteServiceImpl");// 付款申请单应对应删除开发票
        serviceMap.put(ApInvoiceServiceEnum.APPLYASSIGNINVOICE.getValue(), "kd.fi.ap.business.invoice.assign.ApplyAssignInvoiceServiceImpl");// 付款申请单分配开发票
        serviceMap.put(ApInvoiceServiceEnum.FINAPASSIGNINVOICE.getValue(), "kd.fi.ap.business.invoice.assign.FinApAssignInvoiceServiceImpl");// 应付单分配开发票
        serviceMap.put(ApInvoiceServiceEnum.INVOICEASSIGNFINAP.getValue(), "kd.fi.ap.business.invoice.assign.InvoiceAssignFinApServiceImpl");// 发票分配应付单
        serviceMap.put(ApInvoiceServiceEnum.FINAPDELETEINVROW.getValue(), "kd.fi.ap.business.invoice.delinv.FinApInvEntryDeleteServiceImpl");// 应付单应对应删除开发票
        serviceMap.put(ApInvoiceServiceEnum.REPLACEDELETEINVROW.getValue(), "kd.fi.ap.business.invoice.delinv.ReplaceInvEntryDeleteServiceImpl");// 外币替换单应对应删除开发票
        serviceMap.put(ApInvoiceServiceEnum.INVOICEARTICULATEFINAP.getValue(), "kd.fi.ap.business.invoice.articulate.FinApInvoiceArticulateServiceImpl");// 应付单发票勾稽
        serviceMap.put(ApInvoiceServiceEnum.COORDINATIONINVOICE.getValue(), "kd.fi.ap.business.invoice.CoordinationInvoiceService");// 领用开票退回服务

        // 应付发票与应付单勾稽
        serviceMap.put(InvoiceMatchServiceEnum.INVMATCHDELETEINV.getValue(), "kd.fi.ap.business.invoicematchv2.confirm.FinApInvMatchEntryDeleteServiceImpl");// 进项发票勾稽反写导致的应对应删除发票行业务实现
        // Invoice-match keys come from InvoiceMatchServiceEnum and resolve into the
        // invoicematchv2.confirm package. They share this map, so their values must not collide
        // with the other enums' keys.
        serviceMap.put(InvoiceMatchServiceEnum.INVMATCHASSIGNAP.getValue(), "kd.fi.ap.business.invoicematchv2.confirm.FinApInvMatchConfirmServiceImpl");// 进项发票勾稽反写应付单业务实现
        serviceMap.put(InvoiceMatchServiceEnum.INVMATCHARTICULATEFINAP.getValue(), "kd.fi.ap.business.invoicematchv2.confirm.FinApInvMatchArticulateServiceImpl");// 进项发票勾稽反写应付单发票勾稽业务实现

        // 业务单据核销
        serviceMap.put(VerifyRelationEnum.APPURIN.getValue(), "kd.fi.ap.mservice.api.verify.ApPurInVerifyServiceImpl");//收货单应付单
        // Verification entries use VerifyRelationEnum keys: the AP relations resolve under
        // kd.fi.ap.mservice.api.verify and the two sales relations under
        // kd.fi.ar.mservice.api.verify.
        serviceMap.put(VerifyRelationEnum.APPURRETURN.getValue(), "kd.fi.ap.mservice.api.verify.ApPurOutVerifyServiceImpl");//退货单应付单
        serviceMap.put(VerifyRelationEnum.APPURRECED.getValue(), "kd.fi.ap.mservice.api.verify.ApPurRecedAutoVerifyServiceImpl");//应付记录表自动核销实现
        serviceMap.put(VerifyRelationEnum.APOMIN.getValue(), "kd.fi.ap.mservice.api.verify.ApOminAutoVerifyServiceImpl");//杂项入库单应付单
        serviceMap.put(VerifyRelationEnum.APOMINRETURN.getValue(), "kd.fi.ap.mservice.api.verify.ApOmiReturnAutoVerifyServiceImpl");//杂项退货单应付单
        serviceMap.put(VerifyRelationEnum.ARSALOUT.getValue(), "kd.fi.ar.mservice.api.verify.ArSaloutVerifyServiceImpl");//销售出库单应收单
        serviceMap.put(VerifyRelationEnum.ARSALRETURN.getValue(), "kd.fi.ar.mservice.api.verify.ArSaloutReturnVerifyServiceImpl");//销售退货单应收单


    }

    /**
     * @deprecated
     * 获取核销实现类
     */
    @SdkDeprecated
    public static ISettleService getSettleService(String serviceName) {
        // The return type fixes T to ISettleService, so the value from getService is cast where it
        // is returned. A name whose proxy result is not an ISettleService fails there with
        // ClassCastException.
        return getService(serviceName);

    }

    /**
     * 获取业务单据核销实现
     */
    public static IVerifyService getVerifyService(String serviceName) {
        // Same delegation with T inferred as IVerifyService. For example,
        // getVerifyService(VerifyRelationEnum.APPURIN.getValue()) creates
        // ApPurInVerifyServiceImpl, wraps it in ArApServiceProxy with that name and returns the
        // proxy's createObj result.
        return getService(serviceName);
    }

    /**
     * @deprecated
     * 获取更新核销日期实现类
     */
    @SdkDeprecated
    public static IUpdateSettleDateService getUpdateSettleDateService(String serviceName) {
        // T is inferred as IUpdateSettleDateService. An unmapped name throws inside getService
        // before any cast happens.
        return getService(serviceName);
    }

    /**
     * @deprecated
     * 获取下推其他单据实现
     */
    @SdkDeprecated
    public static IPushBillService getPushBillService(String serviceName) {
        // Reads the shared map directly instead of going through getService, so the result is not
        // passed through ArApServiceProxy.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // The message is loaded by ResManager under key SettleServiceFactory_0 in
            // fi-arapcommon, and the requested name fills its %s placeholder. Every lookup failure
            // in both factories reuses this same resource.
            throw new RuntimeException(String.format(ResManager.loadKDString("“%s”对应的服务实现未找到。", "SettleServiceFactory_0", "fi-arapcommon", new Object[0]), serviceName));
        }
        return TypesContainer.createInstance(className);
    }

    /**
     * @deprecated
     * 获取反核销、反结算等实现类
     */
    @SdkDeprecated
    public static IUnSettleService getUnSettleService(String serviceName) {
        // T is inferred as IUnSettleService, which covers both the ARUNSETTLE and APUNSETTLE
        // entries.
        return getService(serviceName);
    }

    /**
     * @deprecated
     * 通用服务获取，包括下推其他单据，核销，反核销等
     */
    @SuppressWarnings("unchecked")
    @SdkDeprecated
    public static <T> T getService(String serviceName) {
        // Any key from the three enums resolves here, since all share one map. The caller's target
        // type alone decides what T is.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("“%s”对应的服务实现未找到。", "SettleServiceFactory_0", "fi-arapcommon", new Object[0]), serviceName));
        }
        // The created object is handed to ArApServiceProxy along with its service name, and
        // callers receive the createObj result. Because the cast to T is unchecked, a type
        // mismatch shows up only at the caller's assignment.
        return (T) new ArApServiceProxy(TypesContainer.createInstance(className), serviceName).createObj();
    }
}
