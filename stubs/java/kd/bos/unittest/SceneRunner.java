// Stand-in for the host platform: the unit-test runner of scenes, as a JUnit runner. A scene keeps state in its
// fields from one step to the next, so the runner makes one instance, calls initData() once, then runs the methods
// marked @TestMethod (in their order) and then any other @Test methods (by name). A failure of initData() fails
// every step. A scene that drives a list gets the list bound to its class in bindings.json ("scenes":
// {"<scene class>": {"list": "<list form id>"}}), opened before initData.
package kd.bos.unittest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

import kd.bos.form.unittest.TestMethod;

public class SceneRunner extends Runner {
    private final Class<?> scene;
    private final List<Method> steps = new ArrayList<>();

    public SceneRunner(Class<?> scene) {
        this.scene = scene;
        List<Method> others = new ArrayList<>();
        for (Method m : scene.getMethods()) {
            if (m.isAnnotationPresent(TestMethod.class)) {
                steps.add(m);
            } else if (m.isAnnotationPresent(Test.class)) {
                others.add(m);
            }
        }
        steps.sort(Comparator.comparingInt(m -> m.getAnnotation(TestMethod.class).value()));
        others.sort(Comparator.comparing(Method::getName));
        steps.addAll(others);
    }

    @Override
    public Description getDescription() {
        Description suite = Description.createSuiteDescription(scene);
        for (Method m : steps) {
            suite.addChild(step(m));
        }
        return suite;
    }

    private Description step(Method m) {
        return Description.createTestDescription(scene, m.getName());
    }

    @Override
    public void run(RunNotifier notifier) {
        Object instance;
        try {
            instance = scene.getDeclaredConstructor().newInstance();
            String list = kd.bos.stub.Bindings.value("scenes", scene.getName(), "list", null);
            if (list != null && instance instanceof AbstractJUnitTestPlugIn) {
                ((AbstractJUnitTestPlugIn) instance).setView(kd.bos.mvc.list.ListView.openList(list));
            }
            scene.getMethod("initData").invoke(instance);
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            for (Method m : steps) {
                notifier.fireTestStarted(step(m));
                notifier.fireTestFailure(new Failure(step(m), cause));
                notifier.fireTestFinished(step(m));
            }
            return;
        }
        for (Method m : steps) {
            Description d = step(m);
            notifier.fireTestStarted(d);
            try {
                m.invoke(instance);
            } catch (InvocationTargetException e) {
                notifier.fireTestFailure(new Failure(d, e.getCause()));
            } catch (Throwable e) {
                notifier.fireTestFailure(new Failure(d, e));
            }
            notifier.fireTestFinished(d);
        }
    }
}
