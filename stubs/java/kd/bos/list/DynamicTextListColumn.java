// Stand-in for the host platform: a list column whose text plug-ins fill in packageData.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicTextListColumn implements IListColumn {
    private LocaleString caption;
    private String key;
    private String fieldName;
    private int seq;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
