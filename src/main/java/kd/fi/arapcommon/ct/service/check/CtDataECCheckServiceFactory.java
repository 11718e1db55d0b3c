/*
 * Picks the check service for a bill entity name. The two business-bill entities, the two
 * finance-bill entities and the pay-apply entity each get their own class, and any other name,
 * null included, ends in a KDBizException.
 */
package kd.fi.arapcommon.ct.service.check;

import kd.bos.exception.KDBizException;

public class CtDataECCheckServiceFactory {
    public static ICtDataECCheckService getService(String entity) {
        if ("ap_busbill".equals(entity)) {
            return new CtBusApDataECCheckService();
        } else if ("ar_busbill".equals(entity)) {
            return new CtBusArDataECCheckService();
        } else if ("ap_finapbill".equals(entity)) {
            return new CtFinApDataECCheckService();
        } else if ("ar_finarbill".equals(entity)) {
            return new CtFinArDataECCheckService();
        } else if ("ap_payapply".equals(entity)) {
            return new CtApplyPayDataECCheckService();
        }
        throw new KDBizException("Not Supported");
    }
}
