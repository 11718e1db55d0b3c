// Stand-in for the host platform: the validators' results of one operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {
    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult result) {
        if (!result.isSuccess()) {
            validateErrors.add(result);
        }
    }

    public int getErrorCount() {
        return validateErrors.stream().mapToInt(r -> r.getAllErrorInfo().size()).sum();
    }

    public boolean isSuccess() {
        return validateErrors.isEmpty();
    }
}
