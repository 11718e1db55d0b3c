/*
 * Converts one EAS settle record into SettleRecordVO objects. It divides the entry rows into a
 * main side and an asst side, allocates asst amounts against each main row, then runs exchange
 * gain and loss resolution on every result. The final analysis method fixes the order of steps;
 * subclass hooks supply the settle relation, the main/asst test, an optional self-settle relation
 * pair and a preload step. When both sides share the first rows' currency, allocation is a
 * sequential match that writes remaining amounts back into the row objects; otherwise each asst
 * row is split by each main row's share. The self-settle pass and the cross-side pass use the same
 * row objects, so in the same-currency case the cross-side pass only sees what self-settling left.
 */
package kd.fi.arapcommon.eas.settle;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.arapcommon.service.helper.CommonSettleServiceHelper;
import kd.fi.arapcommon.vo.EasSettleRecordContext;
import kd.fi.arapcommon.vo.SettleRecordEntryVO;
import kd.fi.arapcommon.vo.SettleRecordVO;
import kd.fi.arapcommon.vo.SettleSchemeVO;

/**
 * 将结算记录中对应的结算金额（本位币、原币），【按照关联关系中对应一个单据体行的结算金额占本位币、原币的比例】进行分摊
 * @see SettleRelationEnum
 */
public abstract class AbstractEasSettleAnalysis implements IEasSettleRecordAnalysis{

    /**
     * Final, so subclasses change behaviour only through the hooks. Preprocessing runs before any
     * row is read. The self-settle pass must run before the cross-side allocation, because
     * same-currency allocation reduces e_settleamt and e_settleamtlocal on the shared rows.
     * Records from both passes go into one list, and the swap P/L step runs over all of them.
     */
    @Override
    public final List<SettleRecordVO> analysis(DynamicObject easSettleRecord, EasSettleRecordContext recordContext){
        List<SettleRecordVO> settleRecordVos = new ArrayList<>(64);

        // 是否存在自结算分录行的关联关系
        Tuple<String, String> selfRelationTuple = getMainAndAsstSelfSettleRelation(easSettleRecord);

        // 未查询前做合适前处理，增加性能
        preProcessEasRecord(easSettleRecord, recordContext);

        // 将EAS结算记录主、辅单据分录行区分开
        Tuple<List<DynamicObject>, List<DynamicObject>> tuple = separateMainAndAsstRows(easSettleRecord);
        List<DynamicObject> mainEasRecordRows = tuple.item1;
        List<DynamicObject> asstEasRecordRows = tuple.item2;

        // 存在自结算的分录行分配
        if (selfRelationTuple != null) {
            // 主单据部分分录行存在抵销分录，按照当前自结算分录行的关联关系生成结算记录
            settleRecordVos.addAll(analysisEasRecordBySelfSettle(easSettleRecord, mainEasRecordRows, selfRelationTuple.item1));
            // Within each side, positive rows are offset against zero or negative rows under that
            // side's own self-settle relation; a null relation for a side yields no records for
            // it.
            settleRecordVos.addAll(analysisEasRecordBySelfSettle(easSettleRecord, asstEasRecordRows, selfRelationTuple.item2));
        }

        // 金额分配
        settleRecordVos.addAll(amountAllocation(easSettleRecord, getSettleRelation(easSettleRecord), mainEasRecordRows, asstEasRecordRows));

        // 计算汇兑损益
        processResolveSwapPL(settleRecordVos, easSettleRecord.getBoolean("issamecurreny"));
        return settleRecordVos;
    }

    /**
     * Each record gets a fresh scheme, flagged as self-settle when its relation contains "self" or
     * "writeoff". The currency path follows the record's issamecurreny flag, which is read
     * separately from the per-row currency comparison used during allocation.
     */
    private void processResolveSwapPL(List<SettleRecordVO> tempSettleRecordVos, boolean isSameCurrency) {
        for (SettleRecordVO tempSettleRecordVo : tempSettleRecordVos) {
            String settleRela = tempSettleRecordVo.getSettleRela();
            SettleSchemeVO scheme = new SettleSchemeVO();
            scheme.setSettleSelf(settleRela.contains("self") || settleRela.contains("writeoff"));
            if(isSameCurrency){
                CommonSettleServiceHelper.resolveSwapPL(tempSettleRecordVo, scheme);
            }else{
                CommonSettleServiceHelper.resolveSwapPLForDiffCurrencySettle(tempSettleRecordVo, scheme);
            }

        }
    }

    /**
     * 结算关联关系
     * @see SettleRelationEnum
     */
    protected abstract String getSettleRelation(DynamicObject easSettleRecord);

    /**
     * 根据结算金额本币，对单据体行进行主辅区分
     * 按照当前单据类型，自行判断
     */
    protected abstract boolean isMain(DynamicObject easRecordRow);

    /**
     * 主辅单据存在自结算的关联关系
     * @param easSettleRecord
     * @return Tuple.item1:主单据自结算类型，为null表示不属性；Tuple.item2:辅单据自结算类型，为null表示不属性
     */
    protected Tuple<String, String> getMainAndAsstSelfSettleRelation(DynamicObject easSettleRecord) {
        // Default null skips the self-settle pass entirely; an override may return a pair in which
        // only one item is null, disabling that side alone.
        return null;
    }

    /**
     * 提前加载好数据，减少查询单据次数
     */
    protected void preProcessEasRecord(DynamicObject easSettleRecord, EasSettleRecordContext recordContext) {

    }

    /**
     * 自结算分摊
     * 1. 抵销分录行根据当前自结算的结算关联关系，按比例分摊至其他分录行
     * 2. 自结算分录行如果存在另外一种关联关系的分录行，则当前存在自结算的关联关系，将剩余金额继续分摊至抵销分录
     */
    private List<SettleRecordVO> analysisEasRecordBySelfSettle(DynamicObject easSettleRecord, List<DynamicObject> easRecordRows, String selfSettleRelation) {
        if (selfSettleRelation == null) {
            return new ArrayList<>(2);
        }
        List<SettleRecordVO> selfSettleRecordVos = new ArrayList<>(16);
        List<DynamicObject> mainSelfRecordRows = new ArrayList<>(8);
        List<DynamicObject> asstSelfRecordRows = new ArrayList<>(8);
        // Splits by the sign of the original amount. E.g. rows 100, -30 and -70 give [100] and
        // [-30, -70], and the 100 is then spread over the two offsetting rows.
        for(DynamicObject easRecordRow : easRecordRows) {
            BigDecimal settleAmt = easRecordRow.getBigDecimal("e_settleamt");
            if (settleAmt.compareTo(BigDecimal.ZERO) > 0) {
                mainSelfRecordRows.add(easRecordRow);
            } else {
                asstSelfRecordRows.add(easRecordRow);
            }
        }
        // Offsetting needs rows of both signs; a side whose rows all share one sign yields nothing
        // here and keeps its full amounts for the cross-side pass.
        if (mainSelfRecordRows.isEmpty() || asstSelfRecordRows.isEmpty()) {
            return selfSettleRecordVos;
        }

        // 按比例分摊
        selfSettleRecordVos = amountAllocation(easSettleRecord, selfSettleRelation, mainSelfRecordRows, asstSelfRecordRows);
        return selfSettleRecordVos;
    }

    // region 金额分配

    private List<SettleRecordVO> amountAllocation(DynamicObject easSettleRecord, String settleRelation, List<DynamicObject> mainRecordRows, List<DynamicObject> asstRecordRows) {
        // Both lists must be non-empty. The currency test below reads only their first rows, so
        // each side is treated as a single currency.
        if (mainRecordRows.isEmpty() || asstRecordRows.isEmpty()) {
            return new ArrayList<>(2);
        }
        // 币种是否相同
        boolean isSameCurrency = mainRecordRows.get(0).getLong("e_currency.id") == asstRecordRows.get(0).getLong("e_currency.id");
        if (isSameCurrency) {
            return sameCurrencySettle(easSettleRecord, settleRelation, mainRecordRows, asstRecordRows);
        } else {
            return diffCurrencySettle(easSettleRecord, settleRelation, mainRecordRows, asstRecordRows);
        }
    }

    /**
     * 不同币种结算
     */
    private List<SettleRecordVO> diffCurrencySettle(DynamicObject easSettleRecord, String settleRelation, List<DynamicObject> mainRecordRows, List<DynamicObject> asstRecordRows) {
        List<SettleRecordVO> settleRecordVOS = new ArrayList<>(32);
        BigDecimal mainSettleAmtSum = BigDecimal.ZERO;
        BigDecimal mainSettleAmtLocalSum = BigDecimal.ZERO;
        for (DynamicObject mainRecordRow : mainRecordRows) {
            // Sums give each main row's share, e.g. main amounts 30 and 70 give proportions 0.3
            // and 0.7. A zero sum (rows cancelling out) leaves no share to give, so nothing is built.
            mainSettleAmtSum = mainSettleAmtSum.add(mainRecordRow.getBigDecimal("e_settleamt"));
            mainSettleAmtLocalSum = mainSettleAmtLocalSum.add(mainRecordRow.getBigDecimal("e_settleamtlocal"));
        }
        if (mainSettleAmtSum.signum() == 0 || mainSettleAmtLocalSum.signum() == 0) {
            return settleRecordVOS;
        }
        // 为避免多次查询，减少性能开销，将辅单据剩余可结算金额缓存记录
        Map<Long/*单据体id*/, Tuple<BigDecimal/*原币*/, BigDecimal/*本位币*/>> asstRemainSettleAmtMap = new HashMap<>(8);
        // Each asst row gets a slice for every main row, so the result holds one record per main
        // row, each with one entry per asst row; proportions use 10 decimal places, half up.
        for (int i = 0; i < mainRecordRows.size(); i++) {
            DynamicObject mainRecordRow = mainRecordRows.get(i);
            BigDecimal eSettleAmt = mainRecordRow.getBigDecimal("e_settleamt");
            BigDecimal eSettleAmtLocal = mainRecordRow.getBigDecimal("e_settleamtlocal");
            BigDecimal proportion = eSettleAmt.divide(mainSettleAmtSum, 10, RoundingMode.HALF_UP);
            BigDecimal localProportion = eSettleAmtLocal.divide(mainSettleAmtLocalSum, 10, RoundingMode.HALF_UP);

            List<SettleRecordEntryVO> settleRecordEntryVOS = new ArrayList<>(8);
            for (DynamicObject asstRecordRow : asstRecordRows) {
                long asstEntryId = asstRecordRow.getLong("e_billentryid");
                BigDecimal eAsstSettleAmt = asstRecordRow.getBigDecimal("e_settleamt");
                BigDecimal eAsstSettleAmtLocal = asstRecordRow.getBigDecimal("e_settleamtlocal");

                // The map holds what is left of each asst row, keyed by e_billentryid and starting
                // from its full amounts on first use; the row objects themselves are not changed
                // on this path.
                Tuple<BigDecimal, BigDecimal> remainSettleAmtTuple = asstRemainSettleAmtMap.get(asstEntryId);
                if (remainSettleAmtTuple == null) {
                    remainSettleAmtTuple = Tuple.create(eAsstSettleAmt, eAsstSettleAmtLocal);
                }
                BigDecimal asstRemainSettleAmt = remainSettleAmtTuple.item1;
                BigDecimal asstRemainSettleLocalAmt = remainSettleAmtTuple.item2;

                int currencyPrecision = asstRecordRow.getInt("e_currency.amtprecision");
                int baseCurrencyPrecision = asstRecordRow.getInt("e_basecurrency.amtprecision");
                BigDecimal asstCanSettleAmt = BigDecimal.ZERO;
                BigDecimal asstCanSettleAmtAnother = BigDecimal.ZERO;
                // The last main row takes whatever remains instead of a rounded slice, so each
                // asst row's slices add up exactly to its amounts. E.g. asst 100.00 against three
                // equal main rows: proportion 0.3333333333 gives 33.33 twice, and the last row
                // gets 100.00 - 66.66 = 33.34.
                if (i == mainRecordRows.size() - 1) {
                    asstCanSettleAmt = asstRemainSettleAmt;
                    asstCanSettleAmtAnother = asstRemainSettleLocalAmt;
                } else {
                    // Original and local slices use separate proportions from the main original
                    // and local sums, rounded to the asst currency and base currency precision
                    // respectively.
                    asstCanSettleAmt = eAsstSettleAmt.multiply(proportion).setScale(currencyPrecision, RoundingMode.HALF_UP);
                    asstCanSettleAmtAnother = eAsstSettleAmtLocal.multiply(localProportion).setScale(baseCurrencyPrecision, RoundingMode.HALF_UP);
                }
                remainSettleAmtTuple = Tuple.create(asstRemainSettleAmt.subtract(asstCanSettleAmt), asstRemainSettleLocalAmt.subtract(asstCanSettleAmtAnother));
                asstRemainSettleAmtMap.put(asstEntryId, remainSettleAmtTuple);

                SettleRecordEntryVO settleRecordEntryVO = new SettleRecordEntryVO();
                settleRecordEntryVO.setBillId(asstRecordRow.getLong("e_billid"));
                settleRecordEntryVO.setBillEntryId(asstEntryId);
                settleRecordEntryVO.setBillEntity(asstRecordRow.getString("e_billentity"));
                settleRecordEntryVO.setExchangeRate(asstRecordRow.getBigDecimal("e_exchangerate"));
                settleRecordEntryVO.setBasePrecision(asstRecordRow.getInt("e_basecurrency.amtprecision"));
                settleRecordEntryVO.setSettleAmt(asstCanSettleAmt);
                settleRecordEntryVO.setLocalSettleAmt(asstCanSettleAmtAnother);
                settleRecordEntryVOS.add(settleRecordEntryVO);
            }

            SettleRecordVO settleRecordVO = new SettleRecordVO();
            settleRecordVO.setSrcSettleRecordId(easSettleRecord.getLong("id"));
            settleRecordVO.setSettleRela(settleRelation);
            settleRecordVO.setMainBillId(mainRecordRow.getLong("e_billid"));
            settleRecordVO.setMainBillEntryId(mainRecordRow.getLong("e_billentryid"));
            settleRecordVO.setBillEntity(mainRecordRow.getString("e_billentity"));
            settleRecordVO.setBasePrecision(mainRecordRow.getInt("e_basecurrency.amtprecision"));
            settleRecordVO.setExchangeRate(mainRecordRow.getBigDecimal("e_exchangerate"));
            settleRecordVO.setEntrys(settleRecordEntryVOS);
            // Totals are the main row's whole amounts, not the sum of its entries.
            settleRecordVO.setTotalSettleAmt(eSettleAmt);
            settleRecordVO.setLocalTotalSettleamt(eSettleAmtLocal);
            settleRecordVOS.add(settleRecordVO);
        }
        return settleRecordVOS;
    }

    /**
     * 相同币种结算
     */
    private List<SettleRecordVO> sameCurrencySettle(DynamicObject easSettleRecord, String settleRelation, List<DynamicObject> mainRecordRows, List<DynamicObject> asstRecordRows) {
        List<SettleRecordVO> settleRecordVOS = new ArrayList<>(32);

        // 筛选出第一个有效的辅单据可结算分录行，从这一行开始开始进行分配，分配到完全分配完或结算完毕为止
        Iterator<DynamicObject> asstRecordIterator = asstRecordRows.iterator();
        DynamicObject asstRecordRow = null;
        BigDecimal asstSettleAmt = BigDecimal.ZERO;
        // The iterator is shared across all main rows, so asst rows are consumed in list order and
        // each is matched until its amount is used up. Zero rows before the first nonzero one are
        // skipped; if none is nonzero, nothing is produced.
        while (asstRecordIterator.hasNext()) {
            asstRecordRow = asstRecordIterator.next();
            asstSettleAmt = asstRecordRow.getBigDecimal("e_settleamt");
            if (asstSettleAmt.compareTo(BigDecimal.ZERO) != 0) {
                break;
            }
        }
        if (asstSettleAmt.compareTo(BigDecimal.ZERO) == 0) {
            return settleRecordVOS;
        }

        for (DynamicObject mainRecordRow : mainRecordRows) {
            BigDecimal mainSettleAmt = mainRecordRow.getBigDecimal("e_settleamt");
            if (mainSettleAmt.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }

            BigDecimal mainCanSettleAmt = BigDecimal.ZERO;
            List<SettleRecordEntryVO> settleRecordEntryVOS = new ArrayList<>(8);
            // Matches the current main row against successive asst rows until the main amount is
            // used up, the asst rows run out, or the current asst amount is zero.
            while (!(asstRecordRow == null || mainSettleAmt.compareTo(BigDecimal.ZERO) == 0 || asstSettleAmt.compareTo(BigDecimal.ZERO) == 0)) {
                BigDecimal asstCanSettleAmt = BigDecimal.ZERO;
                if (mainSettleAmt.signum() == asstSettleAmt.signum()) {
                    // 主单与辅单金额同正负，按照正数情况

                    // 1. 主单小于辅单
                    // 2. 主单大于等于辅单
                    if (mainSettleAmt.abs().compareTo(asstSettleAmt.abs()) > 0) {
                        // 分配完，进入下一个主单
                        asstCanSettleAmt = asstSettleAmt;
                    } else {
                        // 分配主单剩余的可结算金额，然后计算下一个主单
                        asstCanSettleAmt = mainSettleAmt;
                    }
                    // Same sign, so the smaller magnitude is taken. E.g. main 100 against asst 30
                    // takes 30, leaving main 70 and moving on to the next asst row, while main 20
                    // against asst 30 takes 20 and leaves asst 10 for the next main row.
                    mainCanSettleAmt = mainCanSettleAmt.add(asstCanSettleAmt);
                    mainSettleAmt = mainSettleAmt.subtract(asstCanSettleAmt);

                } else {
                    // 主单与辅单金额正负不同，按照主单正数，辅单负数情况

                    if (mainSettleAmt.abs().compareTo(asstSettleAmt.abs()) > 0) {
                        // 分配完，进入下一个主单
                        asstCanSettleAmt = asstSettleAmt;
                    } else {
                        // 分配主单剩余的可结算金额，然后计算下一个主单
                        asstCanSettleAmt = mainSettleAmt.negate();

                    }
                    // The asst slice keeps the asst sign, and the main total grows by its
                    // negation. E.g. main 100 against asst -30 gives a slice of -30, main total 30
                    // and main remaining 70; main 50 against asst -80 gives -50, leaving asst -30.
                    mainCanSettleAmt = mainCanSettleAmt.add(asstCanSettleAmt.negate());
                    mainSettleAmt = mainSettleAmt.add(asstCanSettleAmt);
                }
                asstSettleAmt = asstSettleAmt.subtract(asstCanSettleAmt);
                // The local amount is derived from this slice and also deducted from the asst row
                // object itself, apart from the running asstSettleAmt.
                BigDecimal asstCanSettleAmtAnother = getCanLocalSettleAmtBySameSettle(asstRecordRow, asstCanSettleAmt);

                SettleRecordEntryVO settleRecordEntryVO = new SettleRecordEntryVO();
                settleRecordEntryVO.setBillId(asstRecordRow.getLong("e_billid"));
                settleRecordEntryVO.setBillEntryId(asstRecordRow.getLong("e_billentryid"));
                settleRecordEntryVO.setBillEntity(asstRecordRow.getString("e_billentity"));
                settleRecordEntryVO.setExchangeRate(asstRecordRow.getBigDecimal("e_exchangerate"));
                settleRecordEntryVO.setBasePrecision(asstRecordRow.getInt("e_basecurrency.amtprecision"));
                settleRecordEntryVO.setSettleAmt(asstCanSettleAmt);
                settleRecordEntryVO.setLocalSettleAmt(asstCanSettleAmtAnother);
                settleRecordEntryVOS.add(settleRecordEntryVO);

                // Moving on to the next asst row skips zero rows, as the search for the first row
                // does, so the allocation goes on with the next nonzero row.
                while (asstRecordRow != null && asstSettleAmt.compareTo(BigDecimal.ZERO) == 0) {
                    if (asstRecordIterator.hasNext()) {
                        asstRecordRow = asstRecordIterator.next();
                        asstSettleAmt = asstRecordRow.getBigDecimal("e_settleamt");
                    } else {
                        asstRecordRow = null;
                    }
                }
            }
            // A main row with no entries, as when the asst rows were already used up, yields no
            // record.
            if (settleRecordEntryVOS.isEmpty()) {
                continue;
            }
            // The main local total is computed once from the accumulated original amount, using
            // the main row's rate and remainder rule.
            BigDecimal mainCanSettleAmtAnother = getCanLocalSettleAmtBySameSettle(mainRecordRow, mainCanSettleAmt);

            SettleRecordVO settleRecordVO = new SettleRecordVO();
            settleRecordVO.setSrcSettleRecordId(easSettleRecord.getLong("id"));
            settleRecordVO.setSettleRela(settleRelation);
            settleRecordVO.setMainBillId(mainRecordRow.getLong("e_billid"));
            settleRecordVO.setMainBillEntryId(mainRecordRow.getLong("e_billentryid"));
            settleRecordVO.setBillEntity(mainRecordRow.getString("e_billentity"));
            settleRecordVO.setBasePrecision(mainRecordRow.getInt("e_basecurrency.amtprecision"));
            settleRecordVO.setExchangeRate(mainRecordRow.getBigDecimal("e_exchangerate"));
            settleRecordVO.setEntrys(settleRecordEntryVOS);
            settleRecordVO.setTotalSettleAmt(mainCanSettleAmt);
            settleRecordVO.setLocalTotalSettleamt(mainCanSettleAmtAnother);
            settleRecordVOS.add(settleRecordVO);

            // Once no asst row remains the loop stops, leaving later main rows without records.
            if (asstRecordIterator.hasNext() || asstRecordRow != null) {
                // next即可
            } else {
                // 单据已全部分配完
                break;
            }
        }

        return settleRecordVOS;
    }

    /**
     * The local amount is the original amount times the row's e_exchangerate, rounded half up to
     * base currency precision. When the call settles the row's whole remaining original amount, it
     * takes the whole remaining local amount instead, so rounding leaves no residue. Both
     * remainders are then reduced on the row, so each call sees what earlier calls left. E.g. for
     * a row of 100 with local 700.01 at rate 7, settling 40 gives 280.00, leaving 60 and 420.01;
     * settling those 60 then gives 420.01.
     */
    private BigDecimal getCanLocalSettleAmtBySameSettle(DynamicObject recordRow, BigDecimal settleAmt) {
        BigDecimal canSettleAmtAnother = BigDecimal.ZERO;
        BigDecimal exchangeRate = recordRow.getBigDecimal("e_exchangerate");
        int baseCurrencyPrecision = recordRow.getInt("e_basecurrency.amtprecision");
        // 本币金额直接按原币乘汇率计算
        canSettleAmtAnother = settleAmt.multiply(exchangeRate).setScale(baseCurrencyPrecision, BigDecimal.ROUND_HALF_UP);

        // 原币全部结算时，本币取剩余本币金额
        if (settleAmt.compareTo(recordRow.getBigDecimal("e_settleamt")) == 0) {
            canSettleAmtAnother = recordRow.getBigDecimal("e_settleamtlocal");
        }
        recordRow.set("e_settleamt", recordRow.getBigDecimal("e_settleamt").subtract(settleAmt));
        recordRow.set("e_settleamtlocal", recordRow.getBigDecimal("e_settleamtlocal").subtract(canSettleAmtAnother));
        return canSettleAmtAnother;
    }

    /**
     * 主、辅单据分离
     * 主、辅单据分录行如果本次结算本币为0，则不处理，否则按比例分摊时可能引起除零异常
     */
    private Tuple<List<DynamicObject>, List<DynamicObject>> separateMainAndAsstRows(DynamicObject easSettleRecord) {
        DynamicObjectCollection entry = easSettleRecord.getDynamicObjectCollection("entry");
        List<DynamicObject> mainEasRecordRows = new ArrayList<>(8);
        List<DynamicObject> asstEasRecordRows = new ArrayList<>(8);
        for (DynamicObject easRecordRow : entry) {
            BigDecimal settleAmtLocal = easRecordRow.getBigDecimal("e_settleamtlocal");
            if (settleAmtLocal.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            // isMain decides the side of each remaining row; entry order is kept, which the
            // sequential same-currency match relies on.
            if (isMain(easRecordRow)) {
                mainEasRecordRows.add(easRecordRow);
            } else {
                asstEasRecordRows.add(easRecordRow);
            }
        }
        return Tuple.create(mainEasRecordRows, asstEasRecordRows);
    }
    // endregion
}
