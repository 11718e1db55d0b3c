/*
 * Sorts the balance-table fields that a BalJouMapper knows into groups by their calculate type,
 * and maps them to and from journal fields. Each method reads mapper.getBalanceFields() again and
 * asks the mapper for each field's type, so results follow the mapper's current state and nothing
 * is cached. Dimension fields and all other fields split the balance fields into two lists.
 * Formula fields are wrapped in BalanceFormula objects. The journal group-by and sum lists are
 * deduplicated through a HashSet. getBalanceFields(journalField) works in the other direction,
 * from one journal field back to its balance fields.
 */
package kd.fi.arapcommon.balance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 把平衡公式配置解析成各种方便操作的字段信息
 *
 */
@SdkDeprecated
public class BalanceSettingParser {
    /**
     * The only state of the parser; every query below delegates to it.
     */
    private BalJouMapper mapper;

    public BalanceSettingParser(BalJouMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * 平衡表维度字段名称列表
     *
     * @return List<String>
     */
    public List<String> getBalanceDimensions() {
        List<String> balanceFields = this.mapper.getBalanceFields();
        List<String> dimensions = new ArrayList<>();

        balanceFields.forEach(balanceField -> {
            BalJouMappingInfo.CalculateType calculateType = this.mapper.getCalculateType(balanceField);
            // The type is compared by identity, so a field whose type is null never counts as a
            // dimension here.
            if (BalJouMappingInfo.CalculateType.DIMENSION == calculateType)
                dimensions.add(balanceField);
        });
        return dimensions;
    }

    /**
     * 平衡表金额字段名称列表
     *
     * @return List<String>
     */
    public List<String> getBalanceAmtFields() {
        List<String> balanceFields = this.mapper.getBalanceFields();
        List<String> amtFields = new ArrayList<>();

        balanceFields.forEach(balanceField -> {
            BalJouMappingInfo.CalculateType calculateType = this.mapper.getCalculateType(balanceField);
            // Anything that is not DIMENSION counts as an amount field, including FORMULA, SUM and
            // a null type, so this list and getBalanceDimensions together hold every balance field
            // once.
            if (BalJouMappingInfo.CalculateType.DIMENSION != calculateType)
                amtFields.add(balanceField);
        });
        return amtFields;
    }

    /**
     * 返回平衡表某字段的公式，非公式类型返回null
     *
     * @param balanceField
     * @return BalanceFormula
     */
    public BalanceFormula getFormula(String balanceField) {
        BalJouMappingInfo.CalculateType calculateType = this.mapper.getCalculateType(balanceField);
        // The check is the same one getBalanceFormulas applies inline, so both agree on which
        // fields have formulas.
        if (BalJouMappingInfo.CalculateType.FORMULA == calculateType) {
            String formula = this.mapper.getFormula(balanceField);
            return new BalanceFormula(balanceField, formula);
        }
        return null;
    }

    /**
     * 平衡表与日记账之间均为公式类型的字段列表
     *
     * @return List<BalanceFormula>
     */
    public List<BalanceFormula> getBalanceFormulas() {
        List<BalanceFormula> balanceFormulas = new ArrayList<>();
        List<String> balanceFields = this.mapper.getBalanceFields();
        // Order follows the mapper's field order, and the result is an empty list when no field is
        // of FORMULA type.
        for (String bf : balanceFields) {
            BalJouMappingInfo.CalculateType calculateType = this.mapper.getCalculateType(bf);
            if (BalJouMappingInfo.CalculateType.FORMULA == calculateType) {
                String formula = this.mapper.getFormula(bf);
                BalanceFormula balanceFormula = new BalanceFormula(bf, formula);
                balanceFormulas.add(balanceFormula);
            }
        }
        return balanceFormulas;
    }

    /**
     * 按日记账归属的维度字段(去重)
     *
     * @return List<String>
     */
    public List<String> getJournalGroupByFields() {
        // A set, so if balance fields a and b both map to journal field x, the result is just [x];
        // the returned order is not the mapper's order.
        Set<String> groupByFields = new HashSet<>();

        List<String> balanceFields = this.mapper.getBalanceFields();
        // 取所有对应的维度
        for (String bal : balanceFields) {
            BalJouMappingInfo.CalculateType calculateType = this.mapper.getCalculateType(bal);
            if (BalJouMappingInfo.CalculateType.DIMENSION == calculateType)
                groupByFields.add(this.mapper.getJournalField(bal));
        }
        return new ArrayList<>(groupByFields);
    }

    /**
     * 按日记账归属的合计字段(去重)
     *
     * @return List<String>
     */
    public List<String> getJournalSumFields() {
        // Only SUM fields count, so FORMULA fields appear in neither this list nor the group-by
        // list.
        Set<String> sumFields = new HashSet<>();

        List<String> balanceFields = this.mapper.getBalanceFields();
        // 取所有对应的合计字段
        for (String bal : balanceFields)
            // 判断是否为合计字段
            if (BalJouMappingInfo.CalculateType.SUM == this.mapper.getCalculateType(bal))
                sumFields.add(this.mapper.getJournalField(bal));
        return new ArrayList<>(sumFields);
    }

    /**
     * 反向推导查找关联的平衡表字段
     *
     * @param journalField
     * @return List<String>
     */
    @SdkDeprecated
    public List<String> getBalanceFields(String journalField) {
        List<String> balanceFields = this.mapper.getBalanceFields();
        List<String> result = new ArrayList<>();
        for (String bf : balanceFields) {
            // The match ignores case, so "Amount" finds fields mapped to "amount"; journalField is
            // dereferenced and must not be null, while a null mapping simply never matches.
            if (journalField.equalsIgnoreCase(this.mapper.getJournalField(bf)))
                result.add(bf);
        }
        return result;
    }
}
