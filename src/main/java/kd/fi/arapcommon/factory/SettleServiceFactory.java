/*
 * Resolves a settlement type name such as "recsettle" to an automatic settle template or a manual
 * settle service. Two maps from string keys to fully qualified class names are filled once in the
 * static initializer. Each getter looks up its key, throws a localized RuntimeException for an
 * unknown key, and otherwise creates the named class through TypesContainer without any proxy.
 */
package kd.fi.arapcommon.factory;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.arapcommon.service.AbstractSettleTemplate;
import kd.fi.arapcommon.service.IManualSettleService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 核销服务工厂，通过此类获取核销算法实例。
 */
public class SettleServiceFactory {

    /**
     * Several keys are put twice, first with an AP class and later with an AR class, and HashMap
     * keeps the last put. As a result, aparsettle, payrecsettle, recpaysettle, arapsettle,
     * aprecsettle, arpaysettle and liqsettle all end up mapped to kd.fi.ar.mservice classes.
     */
    private static Map<String, String> serviceMap = new HashMap<>();
    /**
     * Holds the manual counterparts, one class per key with no key repeated. Each of its 13 keys
     * also appears in serviceMap.
     */
    private static Map<String, String> manualServiceMap = new HashMap<>();

    static {

        // 应付核销
        serviceMap.put("appaysettle", "kd.fi.ap.mservice.ApPaySettleService");
        serviceMap.put("apself", "kd.fi.ap.mservice.ApSelfSettleService");
        serviceMap.put("payself", "kd.fi.ap.mservice.PaySelfSettleService");
        serviceMap.put("apverify", "kd.fi.ap.mservice.ApVerifyService");
        serviceMap.put("liqsettle", "kd.fi.ap.mservice.LiquidationSettleService");// 清账
        serviceMap.put("paytrans", "kd.fi.ap.mservice.TranspaySettleService"); // 付款单转账
        serviceMap.put("aparsettle", "kd.fi.ap.mservice.ApArSettleService");// 应付抵应收
        serviceMap.put("payrecsettle", " kd.fi.ap.mservice.PayRecSettleService");// 付款抵收款
        serviceMap.put("recpaysettle", "kd.fi.ap.mservice.RecPay4UnAutoSettleService");//收款抵付款
        serviceMap.put("arapsettle", "kd.fi.ap.mservice.ArAp4UnAutoSettleService");//应收抵应付
        serviceMap.put("apwriteoff", "kd.fi.ap.mservice.ApFinWriteOffSettleService");//应付坏账核销
        serviceMap.put("aprecsettle","kd.fi.ap.mservice.ApRec4UnAutoSettleService");//应付抵收款
        serviceMap.put("transwar","kd.fi.ap.mservice.PremSettleService");//预付冲采购
        serviceMap.put("arpaysettle","kd.fi.ap.mservice.ArPay4UnAutoSettleService");//应收抵付款

        manualServiceMap.put("appaysettle", "kd.fi.ap.mservice.ApPayManualSettleService");// 应付付款
        manualServiceMap.put("aparsettle", "kd.fi.ap.mservice.ApArManualSettleService");// 应付应收
        manualServiceMap.put("payrecsettle", "kd.fi.ap.mservice.PayRecManualSettleService");// 付款收款
        manualServiceMap.put("aprecsettle", "kd.fi.ap.mservice.ApRecManualSettleService");// 应付收款
        manualServiceMap.put("apself", "kd.fi.ap.mservice.ApSelfManualSettleService");// 应付应付
        manualServiceMap.put("payself", "kd.fi.ap.mservice.PaySelfManualSettleService");// 付款付款

        // 应收核销
        serviceMap.put("recsettle", "kd.fi.ar.mservice.ArReceiveSettleService");// 应收收款
        serviceMap.put("arself", "kd.fi.ar.mservice.ArSelfSettleService");// 应收应收核销
        serviceMap.put("recself", "kd.fi.ar.mservice.RecSelfSettleService");// 收款收款核销
        serviceMap.put("artransfer", "kd.fi.ar.mservice.ArFinTransferSettleService");// 应收转应付
        // From here on, several puts reuse keys already stored above with AP classes and replace
        // those values, because they run later.
        serviceMap.put("arapsettle", "kd.fi.ar.mservice.ArApSettleService");// 应收抵应付
        serviceMap.put("arwriteoff", "kd.fi.ar.mservice.ArFinWriteOffSettleService");// 坏账核销
        serviceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPaySettleService");// 收款抵付款
        serviceMap.put("payrecsettle", "kd.fi.ar.mservice.PayRec4UnAutoSettleService");// 付款抵收款
        serviceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPay4UnAutoSettleService");// 应收抵付款
        serviceMap.put("aparsettle","kd.fi.ar.mservice.ApAr4UnAutoSettleService");// 应付抵应收
        serviceMap.put("aprecsettle","kd.fi.ar.mservice.ApRec4UnAutoSettleService");// 应付抵收款
        serviceMap.put("baddebtloss","kd.fi.ar.mservice.BaddebtLossSettleService");//坏账损失
        serviceMap.put("baddebtrecovery","kd.fi.ar.mservice.BaddebtRecoverySettleService");//坏账收回
        serviceMap.put("arliqsettle","kd.fi.ar.mservice.LiquidationSettleService");//清账
        // payclearing points into the AP package and recclearing into the AR package, even though
        // both sit in this AR group.
        serviceMap.put("payclearing","kd.fi.ap.mservice.PayClearingSettleService");//收付抵消
        serviceMap.put("recclearing","kd.fi.ar.mservice.RecClearingSettleService");//收付抵消
        serviceMap.put("artranswar","kd.fi.ar.mservice.ArPremSettleService");//销售异常款转预收



        manualServiceMap.put("recsettle", "kd.fi.ar.mservice.ArRecManualSettleService");// 应收收款
        manualServiceMap.put("arapsettle", "kd.fi.ar.mservice.ArApManualSettleService");// 应收应付
        manualServiceMap.put("recpaysettle", "kd.fi.ar.mservice.RecPayManualSettleService");// 收款付款
        manualServiceMap.put("baddebtrecovery", "kd.fi.ar.mservice.BaddebtRecoveryManualSettleService");// 坏账收回核销


        // Replaces the AP value under "liqsettle". After this, getService("liqsettle") and
        // getService("arliqsettle") both create kd.fi.ar.mservice.LiquidationSettleService.
        serviceMap.put("liqsettle", "kd.fi.ar.mservice.LiquidationSettleService");// 清账
        manualServiceMap.put("arpaysettle", "kd.fi.ar.mservice.ArPayManualSettleService");// 应收付款
        manualServiceMap.put("arself", "kd.fi.ar.mservice.ArSelfManualSettleService");// 应收应收
        manualServiceMap.put("recself", "kd.fi.ar.mservice.RecSelfManualSettleService");// 收款收款
    }


    public static AbstractSettleTemplate getService(String serviceName) {

        // All keys are lowercase, so a misspelled or differently cased name returns null and leads
        // to the exception below.
        String className = serviceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("“%s”对应的服务实现未找到。", "SettleServiceFactory_0", "fi-arapcommon", new Object[0]), serviceName));
        }
        // Unlike ArApServiceAPIFactory.getService, the created object is returned directly,
        // without an ArApServiceProxy wrapper.
        return TypesContainer.createInstance(className);
    }

    @SdkDeprecated
    public static IManualSettleService getManualService(String serviceName){
        // Only the 13 keys in manualServiceMap resolve here. A key such as "baddebtloss" that
        // exists only in serviceMap still throws.
        String className = manualServiceMap.get(serviceName);
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("“%s”对应的服务实现未找到。", "SettleServiceFactory_0", "fi-arapcommon", new Object[0]), serviceName));
        }
        return TypesContainer.createInstance(className);
    }

}
