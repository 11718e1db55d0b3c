// Stand-in for the host platform: the result of a conversion push: success, the message when it failed, and the
// target bills it made (not stored; loadTargetDataObjects hands them out).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ConvertOperationResult {
    private boolean success = true;
    private String message;
    private final List<DynamicObject> targets = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addTarget(DynamicObject target) {
        targets.add(target);
    }

    public Set<Object> getTargetBillIds() {
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject t : targets) {
            ids.add(t.getPkValue());
        }
        return ids;
    }

    /** The stand-in keeps no page cache: all target bills are in the result. */
    public List<String> getCachePageIds() {
        return new ArrayList<>();
    }

    /** The target bills made by the push, as rows of the target type. */
    public List<DynamicObject> loadTargetDataObjects(DynamicObjectType targetType) {
        return new ArrayList<>(targets);
    }
}
