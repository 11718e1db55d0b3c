/*
 * Wraps a FormShowParameter so callers can edit the form config's plugin list and open style
 * before showing the form. getOrCreateFormConfig attaches a config loaded by form id the first
 * time it is needed, and later plugin changes edit that same list. setStyleWithParentView copies
 * the target, show type and app id from a parent view.
 */
package kd.fi.arapcommon.helper;

import java.util.List;

import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 表单元数据适配器抽象
 * 
 */
@SdkDeprecated
public class FspWapper {

    private FormShowParameter fsp;

    public FspWapper(FormShowParameter fsp) {
        this.fsp = fsp;
    }

    @SdkDeprecated
    public void clearPlugins() {
        // Removes every plugin from the form config, including those loaded from metadata.
        List<Plugin> plugins = getOrCreateFormConfig().getPlugins();
        plugins.clear();
    }

    public void registerScript(String script) {
        // The plugin is appended to the form config's list, after whatever clearPlugins left.
        List<Plugin> plugins = getOrCreateFormConfig().getPlugins();
        Plugin p = new Plugin();
        p.setClassName(script);
        p.setType(1);// 脚本插件
        plugins.add(p);
    }

    @SdkDeprecated
    public void registerPlugin(String classFullName) {
        // Goes through addCustPlugin, separate from the form-config plugin list that clearPlugins
        // empties.
        fsp.addCustPlugin(classFullName);
    }

    public FormConfig getOrCreateFormConfig() {
        // The config is loaded at most once and attached to fsp, so repeated calls return the same
        // object.
        FormConfig formConfig = fsp.getFormConfig();
        if (formConfig == null) {
            formConfig = FormMetadataCache.getFormConfig(getEntityKey());
            fsp.setFormConfig(formConfig);
        }
        return formConfig;
    }

    /**
     * 获取实体标识
     */
    protected String getEntityKey() {
        return fsp.getFormId();
    }

    /**
     * 基于父视图设置打开方式
     */
    public void setStyleWithParentView(IFormView parentView) {
        // The parent's show parameter must already carry a form config, since its show type is
        // read from there.
        ShowType showType = parentView.getFormShowParameter().getFormConfig().getShowType();
        fsp.getOpenStyle().setTargetKey(parentView.getFormShowParameter().getOpenStyle().getTargetKey());
        fsp.getOpenStyle().setShowType(showType);
        fsp.setAppId(parentView.getFormShowParameter().getAppId());
        // The opened form is marked as having rights, in addition to copying the parent's target,
        // show type and app id.
        fsp.setHasRight(true);
    }
}
