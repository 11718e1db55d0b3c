package kd.fi.arapcommon.ct.convert;

import kd.bos.entity.ctbotp.plugin.convert.ICtConvertPlugIn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Convert plugin for financial AR sync that adds no behaviour of its own.
 */
public class CtFinArSynConvertPlugin implements ICtConvertPlugIn {

    private static Log logger = LogFactory.getLog(CtFinArSynConvertPlugin.class);

}
