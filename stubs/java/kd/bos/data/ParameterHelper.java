// Stand-in for the host platform: users' saved list options. The stand-in keeps none, so a user's options of a
// list are the list's default options.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.list.option.ListUserOption;

public class ParameterHelper {
    public static Map<String, Object> getListOptions(long userId, String entityKey, ListUserOption defaults,
            Object view) {
        return defaults == null ? new LinkedHashMap<>() : new LinkedHashMap<>(defaults.getOptions());
    }
}
