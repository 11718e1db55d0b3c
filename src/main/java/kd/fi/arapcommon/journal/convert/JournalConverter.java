package kd.fi.arapcommon.journal.convert;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Turns source bills into journal rows (ar_journal/ap_journal), not yet saved.
 */
public interface JournalConverter {

    /**
     * The journal rows of the given bills; the bills are of one entity.
     */
    List<DynamicObject> convert(DynamicObject[] sourceBills);
}
