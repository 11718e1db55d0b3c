package kd.fi.arapcommon.filterscheme;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The filter schemes a user saved on a query form (rows of arap_filterscheme: form id, user, name, whether it is the
 * user's default, and the scheme's content in schemestr_tag).
 */
public class FilterSchemeHelper {

    private static final String ENTITY = "arap_filterscheme";

    private final String formId;

    public FilterSchemeHelper(String formId) {
        this.formId = formId;
    }

    /**
     * The current user's default scheme of the form (id, name, schemestr_tag), or null.
     */
    public DynamicObject getDefaultSchemeStr() {
        // Limited to this form and to the user of the current request, so another user's default
        // scheme never loads.
        return QueryServiceHelper.queryOne(ENTITY, "id,name,schemestr_tag", new QFilter[] {
            new QFilter("formid", "=", formId), new QFilter("user", "=", RequestContext.get().getCurrUserId()),
            new QFilter("isdefault", "=", Boolean.TRUE)});
    }
}
