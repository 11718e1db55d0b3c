/*
 * Wraps a list show parameter, taken directly or from an F7 selection event, so its list filters
 * can be replaced and its merge-row option set.
 */
package kd.fi.arapcommon.helper;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 给list set filter包装方法
 *
 */
@SdkDeprecated
public class LspWapper extends FspWapper {
    private ListShowParameter lsp;

    public LspWapper(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The event's show parameter must be a ListShowParameter, or the cast throws.
        this((ListShowParameter)beforeF7SelectEvent.getFormShowParameter());
    }

    public LspWapper(ListShowParameter fsp) {
        super(fsp);
        this.lsp = fsp;
    }

    /**
     * 覆盖列表过滤条件
     */
    public void setFilters(QFilter... filters) {
        coverFilters(filters);
    }

    public void coverFilters(QFilter... filters) {
        // Replaces the filters instead of appending, so earlier QFilters on the list are dropped;
        // Arrays.asList gives a fixed-size view of the array.
        this.lsp.getListFilterParameter().setQFilters(Arrays.asList(filters));
    }

    @Override
    protected String getEntityKey() {
        return lsp.getBillFormId();
    }

    /**
     * 是否合并多行
     */
    @SdkDeprecated
    public void setMergeRow(boolean mergeRow) {
        // Reads the current user's saved list options for this entity, sets merge-row on them and
        // stores the result on the show parameter.
        Map<String, Object> listUserOptions = ParameterHelper.getListOptions(
                RequestContext.get().getCurrUserId(), getEntityKey(),
                getOrCreateFormConfig().getListUserOption(), null);
        ListUserOption listUserOption = new ListUserOption(listUserOptions);
        listUserOption.setMergeRow(mergeRow);
        lsp.setListUserOption(listUserOption);
    }
}
