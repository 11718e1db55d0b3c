// Stand-in for the host platform: the base of import plug-ins. The runner's import step hands it the imported
// bills of an entity; save, which a plug-in may override and call, stores each bill through the entity's save
// operation (base data and organisations given by number are looked up first) and logs the bills that fail.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Operations;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class BatchImportPlugin {
    private String entity;

    /** Runs an import of the bills into the entity (the runner's import step). */
    public ApiResult importBills(String entityNumber, List<ImportBillData> rowdatas, ImportLogger logger) {
        this.entity = entityNumber;
        return save(rowdatas, logger);
    }

    public String getBillFormId() {
        return entity;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<Object> ids = new ArrayList<>();
        for (ImportBillData rowdata : rowdatas) {
            DynamicObject bill = Store.fromJson(type, byNumber(type, rowdata.getData()));
            OperationResult result = Operations.execute("save", entity, new DynamicObject[] {bill}, OperateOption.create());
            if (result.isSuccess()) {
                ids.addAll(result.getSuccessPkIds());
            } else {
                logger.log(rowdata.getStartIndex(), result.getMessage()).fail();
            }
        }
        return ApiResult.success(ids);
    }

    /** The values with each reference given only by number replaced by the id of the row with that number. */
    private static JSONObject byNumber(DynamicObjectType type, JSONObject data) {
        JSONObject values = new JSONObject(true);
        for (Map.Entry<String, Object> f : data.entrySet()) {
            Object v = f.getValue();
            if (type.getProperty(f.getKey()) instanceof DynamicComplexProperty && v instanceof JSONObject
                    && !((JSONObject) v).containsKey("id") && ((JSONObject) v).containsKey("number")) {
                String ref = ((DynamicComplexProperty) type.getProperty(f.getKey())).getRefEntity(null);
                List<DynamicObject> found = ref == null ? new ArrayList<>()
                        : Query.load(ref, new QFilter[] {new QFilter("number", "=", ((JSONObject) v).get("number"))}, null, 1);
                v = found.isEmpty() ? null : found.get(0).getPkValue();
            }
            values.put(f.getKey(), v);
        }
        return values;
    }
}
