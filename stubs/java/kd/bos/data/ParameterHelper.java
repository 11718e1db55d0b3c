// Stand-in for the host platform: a user's options of a list. No user has saved list options here, so they are
// the form's default options.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.list.option.ListUserOption;

public final class ParameterHelper {
    private ParameterHelper() {
    }

    public static Map<String, Object> getListOptions(long userId, String formId, ListUserOption defaults,
            Object pageParameter) {
        return new LinkedHashMap<>(defaults == null ? new LinkedHashMap<>() : defaults.getOptions());
    }
}
