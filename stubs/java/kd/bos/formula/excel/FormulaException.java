// Stand-in for the host platform: an error in a formula's syntax.
package kd.bos.formula.excel;

public class FormulaException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
