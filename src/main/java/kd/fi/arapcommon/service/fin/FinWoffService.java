package kd.fi.arapcommon.service.fin;

/**
 * 财务单据冲销服务。Its logger also records the self write-off bus bill saves (BusBillSave4WoffOp); it has no
 * members of its own yet.
 */
public class FinWoffService {
}
