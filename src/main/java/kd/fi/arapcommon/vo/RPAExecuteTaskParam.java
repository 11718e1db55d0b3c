package kd.fi.arapcommon.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The parameter of the scheduled task that runs RPA settlement schemes: the schemes to run and the app (ap or
 * ar) they belong to.
 */
public class RPAExecuteTaskParam implements Serializable {

    /**
     * Kept fixed so serialized task parameters still deserialize after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private List<Long> schemeIds;

    private String appId;

    /**
     * The list is stored as passed, so later changes by the caller show through getSchemeIds.
     */
    public RPAExecuteTaskParam(List<Long> schemeIds, String appId) {
        this.schemeIds = schemeIds;
        this.appId = appId;
    }

    public List<Long> getSchemeIds() {
        return schemeIds;
    }

    public String getAppId() {
        return appId;
    }
}
