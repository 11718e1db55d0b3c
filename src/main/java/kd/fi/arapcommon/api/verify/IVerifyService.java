package kd.fi.arapcommon.api.verify;

import java.util.Set;

import kd.fi.arapcommon.api.param.SettleResult;

/**
 * Verification (核销) of business bills against AR/AP bills, one implementation per verify relation
 * (see VerifyRelationEnum).
 */
public interface IVerifyService {

    /**
     * Verifies the main bills against the assist bills linked to them by conversion (BOTP) links.
     *
     * @param mainIds main bill ids
     * @param asstIds assist bill ids
     * @return the verify records made
     */
    SettleResult verifyByBotp(Set<Long> mainIds, Set<Long> asstIds);

    /**
     * Verifies the main bills against the assist bills of the same core bill.
     *
     * @param mainIds main bill ids
     * @param asstIds assist bill ids
     * @return the verify records made
     */
    SettleResult verifyByCore(Set<Long> mainIds, Set<Long> asstIds);
}
