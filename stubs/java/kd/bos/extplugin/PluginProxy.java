// Stand-in for the host platform: an extension point. The extension plug-ins of a scene are the classes bound in
// bindings.json under "extensions" as "<scene code>": {"plugins": [...]}; with none bound the point has no
// plug-ins. callReplace calls every plug-in and answers their results; callReplaceIfPresent calls the plug-ins,
// or the default one given at creation when there are none.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.stub.Bindings;

public class PluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(T defaultPlugin, Class<T> type, String scene) {
        this.defaultPlugin = defaultPlugin;
        for (String name : Bindings.classes("extensions", scene, "plugins")) {
            plugins.add(type.cast(Bindings.create(name)));
        }
    }

    /** The extensions of the scene; the context and filter choose nothing more here. */
    public static <T> PluginProxy<T> create(Object context, Class<T> type, String scene, Object filter) {
        return new PluginProxy<>(null, type, scene);
    }

    public static <T> PluginProxy<T> create(Class<T> type, String scene) {
        return new PluginProxy<>(null, type, scene);
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String scene) {
        return new PluginProxy<>(defaultPlugin, type, scene);
    }

    public List<T> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        if (plugins.isEmpty()) {
            List<R> results = new ArrayList<>();
            if (defaultPlugin != null) {
                results.add(call.apply(defaultPlugin));
            }
            return results;
        }
        return callReplace(call);
    }
}
