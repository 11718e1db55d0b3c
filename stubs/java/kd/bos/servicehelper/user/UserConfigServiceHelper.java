// Stand-in for the host platform: a user's personal settings (text by key), kept as rows of "bos_usersetting"
// (user, key, value) in the store.
package kd.bos.servicehelper.user;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;

public class UserConfigServiceHelper {
    private static final String ENTITY = "bos_usersetting";

    private static List<DynamicObject> find(long userId, String key) {
        return Query.load(ENTITY, new QFilter[] {new QFilter("user", "=", userId), new QFilter("key", "=", key)}, null, -1);
    }

    public static String getSetting(long userId, String key) {
        List<DynamicObject> rows = find(userId, key);
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }

    public static boolean setSetting(long userId, String key, String value) {
        List<DynamicObject> rows = find(userId, key);
        DynamicObject row = rows.isEmpty() ? new DynamicObject(Schema.type(ENTITY)) : rows.get(0);
        row.set("user", userId);
        row.set("key", key);
        row.set("value", value);
        Store.save(row);
        return true;
    }

    public static void clearSetting(long userId, String key) {
        for (DynamicObject row : find(userId, key)) {
            Store.delete(ENTITY, row.getPkValue());
        }
    }
}
