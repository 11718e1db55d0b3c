// Stand-in for the host platform: users (rows of "bos_user": number, name, and the entry "entryentity" of their
// jobs: dpt, the department, and ispartjob, whether the job is a part-time one).
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class UserServiceHelper {
    /** The department of the user's main (first full-time) job, or 0. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = Store.get("bos_user", userId);
        if (user != null) {
            for (DynamicObject job : user.getDynamicObjectCollection("entryentity")) {
                if (!job.getBoolean("ispartjob")) {
                    return job.getLong("dpt_id");
                }
            }
        }
        return 0L;
    }

    /** The departments of the user's jobs; part-time jobs only when asked for. */
    public static List<Long> getUserDepartments(long userId, boolean includePartJob, boolean includeSub) {
        List<Long> ids = new ArrayList<>();
        DynamicObject user = Store.get("bos_user", userId);
        if (user != null) {
            for (DynamicObject job : user.getDynamicObjectCollection("entryentity")) {
                if (includePartJob || !job.getBoolean("ispartjob")) {
                    ids.add(job.getLong("dpt_id"));
                }
            }
        }
        return ids;
    }

    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new HashMap<>();
        DynamicObject user = Store.get("bos_user", userId);
        if (user != null) {
            info.put("id", userId);
            info.put("number", user.getString("number"));
            info.put("name", user.getString("name"));
        }
        return info;
    }
}
