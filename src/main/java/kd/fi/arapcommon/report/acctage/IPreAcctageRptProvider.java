/*
 * Contract a pre-aging report source fulfils. It names the bill entity fields for organization,
 * counterparty type and item, currency, date and bill type, and lists bill statuses by the isAr
 * flag. It also supplies the select fields, default hidden columns, the summary SumParam and extra
 * query filters.
 */
package kd.fi.arapcommon.report.acctage;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.SumParam;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 账龄报表预分期提供器
 *
 */
public interface IPreAcctageRptProvider {

    /**
     * 单据实体主组织字段名称
     */
    @SdkDeprecated
    String getOrgEntity();

    /**
     * 单据实体核算维度字段名称
     */
    @SdkDeprecated
    String getAsstactTypeEntity();

    /**
     * 单据实体核算项字段名称
     */
    @SdkDeprecated
    String getAsstactEntity();

    /**
     * 单据实体币别字段名称
     */
    @SdkDeprecated
    String getCurrencyEntity();

    /**
     * 单据实体日期字段名称
     */
    @SdkDeprecated
    String getDateEntity(String entity);

    /**
     * 单据实体单据类型字段名称
     */
    @SdkDeprecated
    String getPaymentBillTypeEntity();

    /**
     * Returns the bill statuses to query, chosen by the isAr flag.
     */
    @SdkDeprecated
    String[] getBillStatus(boolean isAr);

    /**
     * 查询预分期数据时的选择字段
     *
     * @return 选择字段列表
     */
    List<String> selectFields(PreAcctageRptParam param);

    /**
     * 获取默认隐藏字段
     *
     * @param queryParam 查询时提交的参数
     * @return 默认隐藏的字段列表
     */
    List<String> getHideFields(ReportQueryParam queryParam);

    /**
     * 加载单据求和字段
     *
     * @param param 预分期参数
     * @return 求和参数
     */
    SumParam afterLoadBillSumField(PreAcctageRptParam param);

    /**
     * 查询条件
     *
     * @return 查询条件
     */
    @SdkDeprecated
    List<QFilter> queryBillFilter();
}
