// Stand-in for the supply-chain report framework: a data block of a report: the source entity it reads, the
// filter of its rows, the report columns it fills (report column to source field path), whether its rows may stand
// without a match in the other blocks, and the transforms its data goes through.
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.core.IDataXTransform;

public class SrcBlockConf {
    private final String srcEntity;
    private QFilter dataFs;
    private final Map<String, String> repoColFullSrcColMap = new LinkedHashMap<>();
    private boolean allowNotMatch;
    private final List<IDataXTransform> dataTransform = new ArrayList<>();

    public SrcBlockConf(String srcEntity) {
        this.srcEntity = srcEntity;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    public QFilter getDataFs() {
        return dataFs;
    }

    public void setDataFs(QFilter dataFs) {
        this.dataFs = dataFs;
    }

    public Map<String, String> getRepoColFullSrcColMap() {
        return repoColFullSrcColMap;
    }

    public boolean isAllowNotMatch() {
        return allowNotMatch;
    }

    public void setAllowNotMatch(boolean allowNotMatch) {
        this.allowNotMatch = allowNotMatch;
    }

    public List<IDataXTransform> getDataTransform() {
        return dataTransform;
    }
}
