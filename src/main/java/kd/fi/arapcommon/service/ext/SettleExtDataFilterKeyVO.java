package kd.fi.arapcommon.service.ext;

/**
 * 手工核销筛选字段信息 VO类: one filter row of the settle extension setting, the bill's field key and the
 * field key it matches on the other bill.
 */
public class SettleExtDataFilterKeyVO {

    /** 筛选字段key **/
    private String filedKey;
    /** 对应字段key **/
    private String matchFieldKey;

    /**
     * The accessors keep the field's spelling, so callers use getFiledKey and setFiledKey.
     */
    public String getFiledKey() {
        return filedKey;
    }

    public void setFiledKey(String filedKey) {
        this.filedKey = filedKey;
    }

    public String getMatchFieldKey() {
        return matchFieldKey;
    }

    public void setMatchFieldKey(String matchFieldKey) {
        this.matchFieldKey = matchFieldKey;
    }
}
