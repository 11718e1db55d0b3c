// Stand-in for the host platform: the check of links between tenants. On unaudit, unsubmit and invalid, a bill that
// a push between tenants made (the target of a link kept in any tenant's store) is refused: it follows its source
// bill. An operation turns the check off with the option variable ischeckctbotplk "false".
package kd.bos.stub;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class CtBotpLinkValidator extends AbstractValidator {
    public static final List<String> OPERATIONS = Arrays.asList("unaudit", "unsubmit", "invalid");

    @Override
    public void validate() {
        String tenant = Store.tenant();
        for (ExtendedDataEntity data : getDataEntities()) {
            long id = data.getDataEntity().getLong("id");
            for (String source : Store.tenants()) {
                boolean linked = Tenants.read(source, () -> {
                    for (DynamicObject lk : Store.all("ctbotp_billlk")) {
                        if (tenant.equals(lk.getString("ttenant")) && entityKey.equals(lk.getString("tentity"))
                                && lk.getLong("tbillid") == id) {
                            return true;
                        }
                    }
                    return false;
                });
                if (linked) {
                    addErrorMessage(data, "The bill was made by collaboration from tenant " + source
                            + "; the operation must come from its source bill.");
                    break;
                }
            }
        }
    }
}
