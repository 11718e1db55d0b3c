/*
 * Strategy the template runs to fill a BcmFormula's results.
 */
package kd.fi.arapcommon.report;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public interface BcmFormulaExecutor {
	void execute(BcmFormula formula);
}
