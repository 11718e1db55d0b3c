// Stand-in for the host platform: the extension plug-ins registered at an extension point, as bound in
// bindings.json ("extensions": {"<point>": {"plugins": [classes]}}); none are bound by default.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.stub.Bindings;

public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(String point) {
        for (String name : Bindings.classes("extensions", point, "plugins")) {
            T plugin = Bindings.create(name);
            plugins.add(plugin);
        }
    }

    public static <T> PluginProxy<T> create(Object context, Class<T> type, String point, Object filter) {
        return new PluginProxy<>(point);
    }

    public static <T> PluginProxy<T> create(Class<T> type, String point) {
        return new PluginProxy<>(point);
    }

    /** The extensions of the point for the given plug-in (the plug-in itself is not one of them). */
    public static <T> PluginProxy<T> create(T plugin, Class<T> type, String point) {
        return new PluginProxy<>(point);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls each plug-in, when there are any, and answers their results in order. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return callReplace(call);
    }

    /** Calls each plug-in and answers their results in order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
