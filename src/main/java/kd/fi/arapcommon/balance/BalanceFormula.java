package kd.fi.arapcommon.balance;

/**
 * A balance field computed by a formula: a sum and difference of terms, each a field name, a number or
 * previous(field) (the field's value at the last close).
 */
public class BalanceFormula {

    private final String balanceField;
    private final String formula;

    /**
     * Nothing is checked here: a cycle or an unknown field in the formula throws only when a
     * balance is calculated.
     */
    public BalanceFormula(String balanceField, String formula) {
        this.balanceField = balanceField;
        this.formula = formula;
    }

    public String getBalanceField() {
        return balanceField;
    }

    public String getFormula() {
        return formula;
    }
}
