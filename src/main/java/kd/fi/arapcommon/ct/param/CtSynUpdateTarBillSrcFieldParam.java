/*
 * Carries the inputs for updating source-bill fields on target bills: source bills already grouped
 * as CtDataEntity objects, the target bills' DynamicObject data, and six string keys naming the
 * source and target header and entry entities and the target entry fields that hold the source
 * bill id and source entry id. Every field starts null and is only set and read through its own
 * getter and setter; nothing here checks or links the values. Because the class is Serializable,
 * the lists stored in it must hold serializable elements whenever an instance is serialized.
 */
package kd.fi.arapcommon.ct.param;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataEntity;

/**
 * 同步更新目标单源单字段的参数
 */
public class CtSynUpdateTarBillSrcFieldParam implements Serializable {

    private List<CtDataEntity> ctDataEntityList;     //分好组的源单据
    private List<DynamicObject> datas;               //目标单的数据

    /*
        源单主单的key
     */
    private String srcEntityKey;
    /*
        源单分录的key
     */
    private String srcEntityEntryKey;
    /*
        目标单主单的key
     */
    private String tarEntityKey;
    /*
        目标单分录的key
     */
    private String tarEntityEntryKey;
    /*
        目标单分录源单单id的key
     */
    private String tarEntrySrcIdKey;
    /*
        目标单分录源单分录单id的key
     */
    private String tarEntrySrcEntryIdKey;

    public List<CtDataEntity> getCtDataEntityList() {
        return ctDataEntityList;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so entries added to or removed
     * from that list later are also seen through getCtDataEntityList.
     */
    public void setCtDataEntityList(List<CtDataEntity> ctDataEntityList) {
        this.ctDataEntityList = ctDataEntityList;
    }

    public List<DynamicObject> getDatas() {
        return datas;
    }

    /**
     * Like setCtDataEntityList, this keeps the given list object, so the holder and the caller
     * share it.
     */
    public void setDatas(List<DynamicObject> datas) {
        this.datas = datas;
    }

    public String getSrcEntityKey() {
        return srcEntityKey;
    }

    public void setSrcEntityKey(String srcEntityKey) {
        this.srcEntityKey = srcEntityKey;
    }

    public String getSrcEntityEntryKey() {
        return srcEntityEntryKey;
    }

    public void setSrcEntityEntryKey(String srcEntityEntryKey) {
        this.srcEntityEntryKey = srcEntityEntryKey;
    }

    public String getTarEntityKey() {
        return tarEntityKey;
    }

    public void setTarEntityKey(String tarEntityKey) {
        this.tarEntityKey = tarEntityKey;
    }

    public String getTarEntityEntryKey() {
        return tarEntityEntryKey;
    }

    public void setTarEntityEntryKey(String tarEntityEntryKey) {
        this.tarEntityEntryKey = tarEntityEntryKey;
    }

    public String getTarEntrySrcIdKey() {
        return tarEntrySrcIdKey;
    }

    public void setTarEntrySrcIdKey(String tarEntrySrcIdKey) {
        this.tarEntrySrcIdKey = tarEntrySrcIdKey;
    }

    public String getTarEntrySrcEntryIdKey() {
        return tarEntrySrcEntryIdKey;
    }

    public void setTarEntrySrcEntryIdKey(String tarEntrySrcEntryIdKey) {
        this.tarEntrySrcEntryIdKey = tarEntrySrcEntryIdKey;
    }
}
