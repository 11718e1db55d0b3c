// Stand-in for the host platform: the base of a unit-test scene that works without a form. The host's test runner
// (here SceneRunner, through @RunWith) makes one instance per scene, calls initData() once, then runs the test
// methods in @TestMethod order. The JUnit assertions are inherited; successAssert records a passed step.
package kd.bos.unittest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.runner.RunWith;

@RunWith(SceneRunner.class)
public abstract class AbstractJUnitTestWithOutFormPlugIn extends Assert {
    private final List<String> successes = new ArrayList<>();

    /** Prepares the scene's data, once, before its first test method. */
    public void initData() {
    }

    /** Records that a step passed, with its message and result. */
    public void successAssert(String message, Object result) {
        successes.add(result == null ? message : message + ": " + result);
    }

    /** The passed steps recorded so far. */
    public List<String> getSuccessMessages() {
        return successes;
    }
}
