/*
 * Rejects bills whose asstact record is disabled. Bills, or for the payment-apply entities their
 * "entry" rows, are grouped by their asstact type value. Each type is used as an entity name to
 * load, from cache, the records whose ids appear in that group and whose enable is "0". The merged
 * id-to-enable map is then checked per bill or per row, adding fatal errors. Entity keys not
 * listed in the switch get no check.
 */
package kd.fi.arapcommon.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 基础资料禁用校验
 **/
public class BaseDataEnableValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String entityKey = this.getEntityKey();
        switch (entityKey){
            case "ap_finapbill":
            case "ap_busbill":
            case "ap_invoice":
            case "ap_liquidation":
            case "ar_finarbill":
            case "ar_busbill":
            case "ar_invoice":
            case "ar_revcfmbill":
            case "ar_liquidation":
            case "ar_baddebtlossbill": {
                // Groups the header-level bills by their asstacttype string, so each type's ids
                // are queried against that type's entity.
                Map<String, List<DynamicObject>> asstactTypeGroupMap = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                        .collect(Collectors.groupingBy(c -> c.getString("asstacttype")));
                Map<Object, String> asstactMap = isAsstactEnable(asstactTypeGroupMap);
                // An empty map means no referenced asstact is disabled, so validation ends without
                // errors.
                if (ObjectUtils.isEmpty(asstactMap)) {
                    return;
                }
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject bill = dataEntity.getDataEntity();
                    Object asstactId = bill.get("asstact.id");
                    // The map only holds records loaded with enable = "0", so a hit here means the
                    // asstact on this bill is disabled.
                    if("0".equals(asstactMap.get(asstactId))) {
                        this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("往来户“%s”已经被禁用。",
                                "AsstactEnableValidator_0",
                                "fi-arapcommon", new Object[0]), bill.get("asstact.name")));
                    }
                }
            }
                break;
            case "ap_payapply":
            case "ap_payapplychange": {
                HashMap<String, List<DynamicObject>> entryAsstactTypeGroupMap = new HashMap<>(dataEntities.length);
                // One list is shared by every type key, so each asstact type maps to all entries
                // from all bills, and each type's query receives every entry's id.
                ArrayList<DynamicObject> dataList = new ArrayList<>(16);
                Set<DynamicObject> billSet = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toSet());
                for (DynamicObject bill : billSet) {
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                    for (DynamicObject entry : entrys) {
                        String asstacttype = entry.getString("e_asstacttype");
                        dataList.add(entry);
                        entryAsstactTypeGroupMap.put(asstacttype, dataList);
                    }
                }
                Map<Object, String> entryAsstactMap = isAsstactEnable(entryAsstactTypeGroupMap);
                if (ObjectUtils.isEmpty(entryAsstactMap)) {
                    return;
                }

                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject bill = dataEntity.getDataEntity();
                    DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
                    for (int i = 0; i < entrys.size(); i++) {
                        DynamicObject entry = entrys.get(i);
                        Object asstactId = entry.get("e_asstact.id");
                        // The error text uses the 1-based row number, so index 0 is reported as
                        // row 1.
                        if("0".equals(entryAsstactMap.get(asstactId)))
                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1$s行，往来户“%2$s”已经被禁用。",
                                    "AsstactEnableValidator_1",
                                    "fi-arapcommon", new Object[0]), i + 1, entry.get("e_asstact.name")));
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns asstact id to its enable string, merged over all types. Because selectAsstact
     * filters on enable = "0", only disabled records appear, and the map is empty when none are
     * found.
     */
    private Map<Object,String> isAsstactEnable(Map<String, List<DynamicObject>> asstactTypeGroupMap){
        Map<Object,String> returnMap = new HashMap(16);
        Map<Object,DynamicObject> asstactMap = new HashMap(16);
        for(Map.Entry<String, List<DynamicObject>> asstactListEntry:asstactTypeGroupMap.entrySet()){
            String asstactType = asstactListEntry.getKey();
            List<DynamicObject> asstactListEntryValue = asstactListEntry.getValue();
            Map<Object, DynamicObject> selectAsstactMap = selectAsstact(asstactListEntryValue,asstactType);
            if(ObjectUtils.isEmpty(selectAsstactMap)){
                continue;
            }
            asstactMap.putAll(selectAsstactMap);
        }
        if(!ObjectUtils.isEmpty(asstactMap)){
           for(Map.Entry<Object,DynamicObject> entry:asstactMap.entrySet()){
              returnMap.put(entry.getKey(),entry.getValue().getString("enable"));
           }
        }

        return returnMap;
    }

    /**
     * entityName is the asstact type value. An empty list or type returns an empty map without
     * querying. Ids are read from e_asstact.id for the payment-apply entities and from asstact.id
     * otherwise, and null ids are skipped.
     */
    private Map<Object,DynamicObject> selectAsstact(List<DynamicObject> dataEntityList, String entityName){
        Map<Object,DynamicObject> asstactMap = new HashMap(16);
        if(ObjectUtils.isEmpty(dataEntityList) || ObjectUtils.isEmpty(entityName)){
            return asstactMap;
        }
        Set<Object> asstactIdSet = new HashSet<>(8);

        if("ap_payapply".equals(this.entityKey) || "ap_payapplychange".equals(this.entityKey)){
            for(DynamicObject bill : dataEntityList){
                Object asstactId = bill.get("e_asstact.id");
                if(asstactId != null)
                    asstactIdSet.add(asstactId);
            }
        }else{
            for(DynamicObject bill : dataEntityList){
                Object asstactId = bill.get("asstact.id");
                if(asstactId != null)
                    asstactIdSet.add(asstactId);
            }
        }

        // Loads only the enable field, restricted to the collected ids and to enable = "0".
        Map<Object, DynamicObject> dataMap = BusinessDataServiceHelper.loadFromCache(entityName, "enable", new QFilter[]{new QFilter("id", "in", asstactIdSet).and(new QFilter("enable", "=", "0"))});
        if(!ObjectUtils.isEmpty(dataMap)){
            asstactMap.putAll(dataMap);
        }

        return asstactMap;
    }
}
