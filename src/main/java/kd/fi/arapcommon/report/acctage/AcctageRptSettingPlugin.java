/*
 * Form plugin for editing aging groups in the entry grid entryentity, which has the columns
 * groupname, day and remark. On new data it loads groups from AcctageHelper, by groupKey when one
 * is passed and otherwise by the isAr flag; on KDBizException it shows the message and uses the
 * default groups. Changes to day, and added or deleted rows, rerun refreshGrid, which derives the
 * last row's day from the row above and locks that cell. The confirm button validates the rows and
 * turns them into AcctageGroup ranges. It saves them as the default when saveasdefault is ticked,
 * then returns the list to the parent view and closes.
 */
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.util.EmptyUtils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class AcctageRptSettingPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { "confirm" });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<AcctageGroup> groups = null;
        try {
            String groupKey = groupKey();
            if (groupKey != null) {
                groups = AcctageHelper.getGroups(this.isAr(), groupKey);
            } else {
                groups = AcctageHelper.getGroups(this.isAr());
            }
        } catch (KDBizException exc) {
            this.getView().showTipNotification(exc.getMessage());
            groups = AcctageHelper.getDefaultGroups(this.isAr());
        }

        for (AcctageGroup group : groups) {
            int index = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("groupname", group.displayName, index);
            // Shows the end day, or the begin day when the end day is null or negative. For
            // example, a group 0–30 shows 30, and an open-ended group starting at 91 shows 91.
            this.getModel().setValue("day", group.endDay != null && group.endDay.intValue() >= 0 ? group.endDay : group.beginDay, index);
            this.getModel().setValue("remark", group.remark, index);
        }

        int rowCount = this.getModel().getEntryRowCount("entryentity");
        // The last row's day is derived by refreshGrid, so that cell starts out read-only.
        this.getView().setEnable(Boolean.FALSE, rowCount - 1, new String[]{"day"});
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only edits to the day column trigger a refresh, and the key is compared ignoring case.
        if ("day".equalsIgnoreCase(key)) {
            this.refreshGrid();
        }

    }

    public void afterAddRow(AfterAddRowEventArgs e) {
        this.refreshGrid();
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        this.refreshGrid();
    }

    private void refreshGrid() {
        // Every row except the last gets its day cell enabled. With a single row, that row is the
        // last, so it is locked but its values are left unchanged.
        int rowCount = this.getModel().getEntryRowCount("entryentity");

        for (int i = 0; i < rowCount; ++i) {
            if (i != 0) {
                // The last row always takes the previous row's day + 1. For example, 90 above
                // gives 91, and a blank name becomes the loaded "%s天以上" text filled with 90.
                if (i == rowCount - 1) {
                    Integer previousRowDay = (Integer) this.getModel().getValue("day", i - 1);
                    String groupName = (String) this.getModel().getValue("groupname", i);
                    if (ObjectUtils.isEmpty(groupName)) {
                        this.getModel().setValue("groupname", String
                                .format(ResManager.loadKDString("%s天以上", "AcctageRptSettingPlugin_0", "fi-arapcommon",
                                        new Object[0]), new Object[] { previousRowDay }), i);
                    }

                    this.getModel().setValue("day", Integer.valueOf(previousRowDay.intValue() + 1), i);
                }
            }

            if (i == rowCount - 1) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"day"});
            } else {
                this.getView().setEnable(Boolean.TRUE, i, new String[]{"day"});
            }
        }
    }

    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // The groups are built only when validate passes; otherwise the view stays open with a
        // tip.
        if ("confirm".equalsIgnoreCase(key) && this.validate()) {
            this.confirm();
        }

    }

    /**
     * Requires at least two rows, strictly increasing days from top to bottom, and a name on every
     * row. Row numbers in the messages are 1-based (i + 1).
     */
    private boolean validate() {
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        if (rowCount < 2) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("请至少设置两个账龄分组。", "AcctageRptSettingPlugin_1",
                            "fi-arapcommon", new Object[0]));
            return false;
        } else {
            int i;
            for (i = 1; i < rowCount; ++i) {
                Integer previousRowDay = (Integer) this.getModel().getValue("day", i - 1);
                Integer currentRowDay = (Integer) this.getModel().getValue("day", i);
                if (currentRowDay.intValue() <= previousRowDay.intValue()) {
                    this.getView().showTipNotification(String
                            .format(ResManager.loadKDString("第%s行账龄分组数据错误：天数不能小于上一行的天数。",
                                    "AcctageRptSettingPlugin_2", "fi-arapcommon", new Object[0]),
                                    new Object[] { Integer.valueOf(i + 1) }));
                    return false;
                }
            }

            for (i = 0; i < rowCount; ++i) {
                if (EmptyUtils.isEmpty(this.getModel().getValue("groupname", i))) {
                    this.getView().showTipNotification(String
                            .format(ResManager.loadKDString("第%s行，请补充账龄分组名称。", "AcctageRptSettingPlugin_3",
                                    "fi-arapcommon", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
                    return false;
                }
            }

            return true;
        }
    }

    private void confirm() {
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        List<AcctageGroup> groups = new ArrayList(64);

        // Rows become ranges: the first row runs from 0 to its day, a middle row from the previous
        // day + 1 to its own day, and the last row from its own day with a null end. For example,
        // days 30, 60, 61 give [0,30], [31,60], [61, open].
        for (int i = 0; i < rowCount; ++i) {
            // 起始天数
            Integer beginDay = null;
            // 结束天数
            Integer endDay = null;
            if (i == 0) {
                beginDay = Integer.valueOf(0);
                endDay = (Integer) this.getModel().getValue("day", i);
                // 首行天数为负数时，以其为起始天数，结束天数取下一行天数减一，且不超过-1
                if (endDay.intValue() < 0) {
                    beginDay = endDay;
                    // Row i + 1 exists because validate requires at least two rows. Example: first
                    // day -30 and next day -10 give [-30, -11]; if the next day is 30, the end 29
                    // is capped to -1, giving [-30, -1].
                    Integer nextEndDay = (Integer) this.getModel().getValue("day", i + 1);
                    endDay = nextEndDay.intValue() - 1;
                    if (endDay.intValue() > 0) {
                        endDay = -1;
                    }

                }

            } else if (i == rowCount - 1) {
                beginDay = (Integer) this.getModel().getValue("day", i);
            } else {

                beginDay = ((Integer) this.getModel().getValue("day", i - 1)).intValue() + 1;
                endDay = (Integer) this.getModel().getValue("day", i);
                // 起止天数均为负数时，以本行天数为起始天数，结束天数取下一行天数减一，且不超过-1
                if (beginDay.intValue() < 0 && endDay.intValue() < 0) {
                    // Example: days -30, -10, 5 make row 1 begin at -29 with end -10; both are
                    // negative, so the begin becomes -10, and the next day 5 is positive, so the
                    // end becomes -1.
                    beginDay = endDay;
                    Integer nextEndDay = (Integer) this.getModel().getValue("day", i + 1);

                    if (nextEndDay.intValue() > 0) {
                        endDay = -1;
                    } else {

                        endDay = nextEndDay.intValue() - 1;
                    }

                }

                // 起始天数为负数而结束天数不为负数时，起始天数从0开始
                if (beginDay.intValue() < 0 && endDay.intValue() >= 0) {
                    beginDay = 0;
                }
            }

            String name = (String) this.getModel().getValue("groupname", i);
            String remark = (String) this.getModel().getValue("remark", i);
            AcctageGroup group = new AcctageGroup(name, beginDay, endDay);
            group.remark = remark;
            groups.add(group);
        }

        boolean saveAsDefault = ((Boolean) this.getModel().getValue("saveasdefault")).booleanValue();
        boolean isAr = this.isAr();
        String groupKey = groupKey();
        // On a failed save an error is shown, and nothing is returned to the parent or closed.
        if (saveAsDefault) {
            boolean result = false;
            if (groupKey != null) {
                result = AcctageHelper.saveGroupSetting(groups, isAr, groupKey);
            } else {
                result = AcctageHelper.saveGroupSetting(groups, isAr);
            }

            if (result) {
                this.getView().returnDataToParent(groups);
                // The success message goes to the parent view when there is one, otherwise to this
                // view, before this view closes.
                IFormView view = this.getView().getParentView();
                if (view == null) {
                    view = this.getView();
                }

                view.showSuccessNotification(ResManager.loadKDString("保存成功。", "AcctageRptSettingPlugin_4",
                        "fi-arapcommon", new Object[0]));
                this.getView().close();
            } else {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("保存设置失败。", "AcctageRptSettingPlugin_5",
                                "fi-arapcommon", new Object[0]));
            }
        } else {
            this.getView().returnDataToParent(groups);
            this.getView().close();
        }

    }

    private boolean isAr() {
        // A missing isAr custom parameter counts as false.
        Boolean isAr = (Boolean) this.getView().getFormShowParameter().getCustomParam("isAr");
        return isAr == null ? false : isAr.booleanValue();
    }

    private String groupKey() {
        // Returns null when no groupKey custom parameter was passed; null selects the
        // AcctageHelper overloads that take no key.
        String groupKey = (String) this.getView().getFormShowParameter().getCustomParam("groupKey");
        return groupKey == null ? null : groupKey;
    }
}
