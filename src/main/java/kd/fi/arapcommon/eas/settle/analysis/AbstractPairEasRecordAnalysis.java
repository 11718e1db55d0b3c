package kd.fi.arapcommon.eas.settle.analysis;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.arapcommon.eas.settle.AbstractEasSettleAnalysis;
import kd.fi.arapcommon.enums.SettleRelationEnum;

/**
 * Analysis of an EAS settle record between two kinds of bill: the rows of the main kind are the
 * main side, the others the assistant side. Red and blue rows on one side first offset each other
 * by that kind's own red-blue relation.
 */
abstract class AbstractPairEasRecordAnalysis extends AbstractEasSettleAnalysis {

    private final List<String> mainEntities;

    AbstractPairEasRecordAnalysis(String... mainEntities) {
        // The first entity names the main side's self relation, so at least one must be given.
        this.mainEntities = Arrays.asList(mainEntities);
    }

    @Override
    protected boolean isMain(DynamicObject easRecordRow) {
        // A row of any other kind, or with no bill entity, counts as assistant.
        return mainEntities.contains(easRecordRow.getString("e_billentity"));
    }

    @Override
    protected Tuple<String, String> getMainAndAsstSelfSettleRelation(DynamicObject easSettleRecord) {
        // The main relation comes from the first main entity, not from the rows. The assistant
        // relation is null when there is no assistant row or its kind has no self relation.
        return Tuple.create(selfRelation(mainEntities.get(0)), selfRelation(getAsstEntity(easSettleRecord)));
    }

    /**
     * The bill entity of the first assistant row, or null when the record has none.
     */
    protected String getAsstEntity(DynamicObject easSettleRecord) {
        // Only the first assistant row is read, so a record that mixes assistant kinds takes that
        // row's kind.
        for (DynamicObject row : easSettleRecord.getDynamicObjectCollection("entry")) {
            if (!isMain(row)) {
                return row.getString("e_billentity");
            }
        }
        return null;
    }

    /**
     * The red-blue offset relation of a kind of bill (null for a kind that has none).
     */
    private static String selfRelation(String billEntity) {
        if ("ap_finapbill".equals(billEntity)) {
            return SettleRelationEnum.APSELF.getValue();
        } else if ("ar_finarbill".equals(billEntity)) {
            return SettleRelationEnum.ARSELF.getValue();
        } else if ("cas_paybill".equals(billEntity) || "ap_paidbill".equals(billEntity)) {
            return SettleRelationEnum.PAYSELF.getValue();
        } else if ("cas_recbill".equals(billEntity) || "ar_receivedbill".equals(billEntity)) {
            return SettleRelationEnum.RECSELF.getValue();
        }
        return null;
    }
}
