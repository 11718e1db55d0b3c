package kd.fi.arapcommon.report.acctagev2;

import kd.bplat.scmc.report.conf.SrcBlockConf;

/**
 * An aging scene of the aging reports: it sets up the report's data block of its bills for the query date.
 */
public interface IAcctage {

    /**
     * Sets the block's filter, columns and transforms so that it reads the scene's bills open on the query date.
     *
     * @param blockConf the data block of the scene's entity
     */
    void modifyBlock(SrcBlockConf blockConf);
}
