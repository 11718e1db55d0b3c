package kd.fi.arapcommon.excecontrol;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Runs an other system's exec-control check (IOthersExecCtrlService) as a validator of the operation. The
 * check's answer may be keyed by bill id or by entry row id; a bill fails when its own id or the id of one of
 * its entry rows has a message.
 */
public class OthersExecCtrlValidator extends AbstractExecControlValidator {

    private final IOthersExecCtrlService service;

    public OthersExecCtrlValidator(IOthersExecCtrlService service) {
        this.service = service;
    }

    @Override
    public Set<String> preparePropertys() {
        return service.preparePropertys();
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] entities = getDataEntities();
        // An empty batch returns here, so the service is never called with an empty array.
        if (entities.length == 0) {
            return;
        }
        DynamicObject[] bills = new DynamicObject[entities.length];
        for (int i = 0; i < entities.length; i++) {
            bills[i] = entities[i].getDataEntity();
        }
        Map<Long, String> messages = service.validate(bills);
        // A null answer from the service means every bill passed.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Each bill gets at most one error: its own message, or else the message of its first
        // entry row that has one.
        for (ExtendedDataEntity entity : entities) {
            String message = findMessage(entity.getDataEntity(), messages);
            if (message != null) {
                addErrorMessage(entity, message);
            }
        }
    }

    /**
     * The message of the bill, else of its first entry row that has one.
     */
    private String findMessage(DynamicObject bill, Map<Long, String> messages) {
        String message = messages.get(bill.getLong("id"));
        if (message != null) {
            return message;
        }
        for (Object value : ExecCtrlHelper.entryRows(bill)) {
            // Entry rows come back untyped; each is read as a DynamicObject and looked up by its
            // id.
            message = messages.get(((DynamicObject) value).getLong("id"));
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}
