/*
 * Names four invoice-cloud business actions: occupying cloud invoices on save, pulling invoice
 * images, updating the tax deduction flag, and syncing voucher data. Each has a string key and a
 * localized name. Unlike the other enums here, the constructor takes the key first.
 */
package kd.fi.arapcommon.enums;

public enum  ECTxBizEnum {
    AP_EMPLOYINVCLOUD("ap_employinvcloud",new MultiLangEnumBridge("收票保存占用发票云", "ECTxBizEnum_0", "fi-arapcommon")),
    AP_PULLINVIMAGE("ap_pullinvimage",new MultiLangEnumBridge("通知发票云拉取影像", "ECTxBizEnum_1", "fi-arapcommon")),
    AP_UPDATETAXDEDUCTION("ap_updatetaxdeduction",new MultiLangEnumBridge("更新发票云抵扣税标识。", "ECTxBizEnum_2", "fi-arapcommon")),
    AP_SYNCHROCLOUD("ap_synchrocloud",new MultiLangEnumBridge("凭证信息同步至发票云", "ECTxBizEnum_3", "fi-arapcommon")),
    ;

    private MultiLangEnumBridge bizName;
    private String key;

    ECTxBizEnum(String key,MultiLangEnumBridge bizName) {
        this.key = key;
        this.bizName = bizName;
    }

    /**
     * Reloads the localized name on each call, giving "name = ", the name, ", value = " and the
     * key.
     */
    @Override
    public String toString() {
        return "name = " + this.bizName.loadKDString() + ", value = " + this.key;
    }

    public String getBizName() {
        return this.bizName.loadKDString();
    }

    public String getKey(){
        return this.key;
    }
}
