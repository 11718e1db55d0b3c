// Stand-in for the host platform: a form view (compile-only here: the forms stand-in belongs to the forms work).
// invokeOperation runs an operation of the form's bill.
package kd.bos.form;

import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    OperationResult invokeOperation(String operationKey);
}
