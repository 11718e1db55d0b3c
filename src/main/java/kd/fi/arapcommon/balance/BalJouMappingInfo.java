package kd.fi.arapcommon.balance;

/**
 * One balance field's mapping: the journal field it comes from and how it is computed.
 */
public class BalJouMappingInfo {

    /**
     * DIMENSION: a grouping field; SUM: the sum of a journal amount; FORMULA: computed from other balance
     * fields.
     */
    public enum CalculateType {
        /**
         * Only SUM fields are summed from journals by BalanceCalculator; FORMULA values are taken
         * from BalanceFormula entries, and DIMENSION fields only form the grouping key.
         */
        DIMENSION, SUM, FORMULA
    }

    private String balanceField;
    private String journalField;
    private CalculateType calculateType;
    private String formula;

    public String getBalanceField() {
        return balanceField;
    }

    public void setBalanceField(String balanceField) {
        this.balanceField = balanceField;
    }

    public String getJournalField() {
        return journalField;
    }

    public void setJournalField(String journalField) {
        this.journalField = journalField;
    }

    public CalculateType getCalculateType() {
        return calculateType;
    }

    public void setCalculateType(CalculateType calculateType) {
        this.calculateType = calculateType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
