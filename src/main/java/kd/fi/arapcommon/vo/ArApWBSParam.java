package kd.fi.arapcommon.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The WBS elements (bd_wbs) of one project, or the error of a failed WBS query.
 */
public class ArApWBSParam {

    private long projectId;
    private String projectNumber;
    private String projectName;
    private String errorMsg;
    /**
     * The list is final and filled by copying elements, so later changes to the caller's list
     * never reach it. The getter hands out this same list, so changes through it do.
     */
    private final List<ArApWBS> arApWBSList = new ArrayList<>();

    /**
     * The result of a failed query for the project number.
     */
    public ArApWBSParam(String projectNumber, String errorMsg) {
        // This result leaves projectId at 0, projectName null and the WBS list empty.
        this.projectNumber = projectNumber;
        this.errorMsg = errorMsg;
    }

    /**
     * A project and its WBS elements (none when the list is null).
     */
    public ArApWBSParam(Long projectId, String projectNumber, String projectName, List<ArApWBS> arApWBSList) {
        // A null id becomes 0 so that getProjectId never fails on unboxing.
        this.projectId = projectId == null ? 0L : projectId;
        this.projectNumber = projectNumber;
        this.projectName = projectName;
        if (arApWBSList != null) {
            this.arApWBSList.addAll(arApWBSList);
        }
    }

    public long getProjectId() {
        return projectId;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<ArApWBS> getArApWBSList() {
        return arApWBSList;
    }

    /**
     * One WBS element.
     */
    public static class ArApWBS {

        private final long wbsId;
        private final String wbsNumber;
        private final String wbsName;
        private final boolean enable;
        private final String status;

        public ArApWBS(long wbsId, String wbsNumber, String wbsName, boolean enable, String status) {
            this.wbsId = wbsId;
            this.wbsNumber = wbsNumber;
            this.wbsName = wbsName;
            this.enable = enable;
            this.status = status;
        }

        public long getWbsId() {
            return wbsId;
        }

        public String getWbsNumber() {
            return wbsNumber;
        }

        public boolean isEnable() {
            return enable;
        }

        public String getStatus() {
            return status;
        }
    }
}
