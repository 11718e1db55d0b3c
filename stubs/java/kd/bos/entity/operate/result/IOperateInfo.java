// Stand-in for the host platform: one message of an operation about one bill.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {
    String getMessage();

    String getLevel();

    ErrorLevel getErrorLevel();

    Object getPkValue();

    String getTitle();
}
