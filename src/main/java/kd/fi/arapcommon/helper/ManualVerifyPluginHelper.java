/*
 * Builds the column layouts for the main and auxiliary bill tables of the manual verification
 * screen, one TableValueSetter per table, each declaring the same 24 fields under a different
 * prefix.
 */
package kd.fi.arapcommon.helper;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.sdk.annotation.SdkDeprecated;

public class ManualVerifyPluginHelper {

    @SdkDeprecated
    public static TableValueSetter getMainBillSetter() {
        // Declares the 24 main_ columns in a fixed order; rows added to a TableValueSetter give
        // their values in the order the fields were added, so callers filling rows must follow
        // this order.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("main_id");// 主要单据
        vs.addField("main_entryid");// 主要单据分录
        vs.addField("main_billno");// 主要单据编号
        vs.addField("main_corebillno");// 核心单据编号
        vs.addField("main_bizdate");// 单据日期
        vs.addField("main_currency");// 币种
        vs.addField("main_quotation");
        vs.addField("main_exchangerate");// 汇率
        vs.addField("main_basecurrency");// 本位币
        vs.addField("main_material");// 物料
        vs.addField("main_materialversion");
        vs.addField("main_modelnum");
        vs.addField("main_assistantattr");
        vs.addField("main_configuredcode");
        vs.addField("main_tracknumber");
        vs.addField("main_measureunit");
        vs.addField("main_convertrate");
        vs.addField("main_baseunit");
        vs.addField("main_unitprice");// 单价
        vs.addField("main_unverifyqty");// 未核销数量
        vs.addField("main_curverifyqty");// 本次核销数量
        vs.addField("main_curverifybaseqty");// 本次核销基本数量
        vs.addField("main_unverifyamt");// 未核销金额
        vs.addField("main_curverifyamt");// 本次核销金额
        return vs;
    }

    @SdkDeprecated
    public static TableValueSetter getAsstBillSetter() {
        // Same 24 columns in the same order as getMainBillSetter, but with the asst_ prefix, so
        // the two lists line up position by position.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("asst_id");// 辅助单据
        vs.addField("asst_entryid");// 辅助单据分录
        vs.addField("asst_billno");// 辅助单据编号
        vs.addField("asst_corebillno");// 核心单据编号
        vs.addField("asst_bizdate");// 单据日期
        vs.addField("asst_currency");// 币种
        vs.addField("asst_quotation");
        vs.addField("asst_exchangerate");// 汇率
        vs.addField("asst_basecurrency");// 本位币
        vs.addField("asst_material");// 物料
        vs.addField("asst_materialversion");
        vs.addField("asst_modelnum");
        vs.addField("asst_assistantattr");
        vs.addField("asst_configuredcode");
        vs.addField("asst_tracknumber");
        vs.addField("asst_measureunit");
        vs.addField("asst_convertrate");
        vs.addField("asst_baseunit");
        vs.addField("asst_unitprice");// 单价
        vs.addField("asst_unverifyqty");// 未核销数量
        vs.addField("asst_curverifyqty");// 本次核销数量
        vs.addField("asst_curverifybaseqty");// 本次核销基本数量
        vs.addField("asst_unverifyamt");// 未核销金额
        vs.addField("asst_curverifyamt");// 本次核销金额
        return vs;
    }
}
