package kd.fi.arapcommon.unittest.framework.helper;

import kd.bos.form.IFormView;
import kd.bos.form.unittest.FormSimulator;
import kd.bos.unittest.AbstractJUnitTestPlugIn;

import org.junit.Assert;

/**
 * 界面模拟测试帮助: acts on the views of a scene as a user would.
 */
public class SimulatorTestHelper {
    private final AbstractJUnitTestPlugIn scene;

    public SimulatorTestHelper(AbstractJUnitTestPlugIn scene) {
        this.scene = scene;
    }

    /**
     * Clicks the item of the toolbar on the view (its item click, then the operation it runs) and answers the
     * child view the click opened; fails the scene's step when it opened none.
     */
    public IFormView clickBarItemReturnChildView(IFormView view, String toolbarKey, String itemKey,
            String operationKey) {
        FormSimulator.clickBarItem(view, toolbarKey, itemKey, operationKey);
        // The child view is taken after the click and its operation have run.
        IFormView child = FormSimulator.lastChildView(view);
        // The message names the scene class, so a failure shows which scene's step it came from.
        Assert.assertNotNull(scene.getClass().getSimpleName() + ": " + itemKey + " of " + toolbarKey
                + " opened no form", child);
        return child;
    }
}
