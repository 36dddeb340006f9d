// Stand-in for the platform's extension-point plug-in proxy: a default plug-in plus plug-ins registered by name.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> REGISTRY = new HashMap<>();

    private final T defaultImpl;

    private final Class<T> type;

    private final String extPoint;

    private PluginProxy(T defaultImpl, Class<T> type, String extPoint) {
        this.defaultImpl = defaultImpl;
        this.type = type;
        this.extPoint = extPoint;
    }

    /** Registers a plug-in under an extension-point name. */
    public static synchronized void register(String extPoint, Object plugin) {
        List<Object> plugins = REGISTRY.get(extPoint);
        if (plugins == null) {
            plugins = new ArrayList<>();
            REGISTRY.put(extPoint, plugins);
        }
        plugins.add(plugin);
    }

    /** Removes every plug-in registered under an extension-point name. */
    public static synchronized void clear(String extPoint) {
        REGISTRY.remove(extPoint);
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPoint) {
        return new PluginProxy<>(null, type, extPoint);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extPoint, Object x) {
        return new PluginProxy<>(defaultImpl, type, extPoint);
    }

    /** The plug-ins registered for the extension point (not the default); empty when none. */
    public List<T> getPlugins() {
        List<T> result = new ArrayList<>();
        synchronized (PluginProxy.class) {
            List<Object> plugins = REGISTRY.get(extPoint);
            if (plugins != null) {
                for (Object plugin : plugins) {
                    if (type.isInstance(plugin)) {
                        result.add(type.cast(plugin));
                    }
                }
            }
        }
        return result;
    }

    /** Calls the registered plug-ins, or the default one when none is registered. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<T> plugins = getPlugins();
        if (plugins.isEmpty() && defaultImpl != null) {
            plugins.add(defaultImpl);
        }
        return call(plugins, fn);
    }

    /** Calls the default plug-in, then the registered ones. */
    public <R> List<R> callAfter(Function<T, R> fn) {
        List<T> plugins = new ArrayList<>();
        if (defaultImpl != null) {
            plugins.add(defaultImpl);
        }
        plugins.addAll(getPlugins());
        return call(plugins, fn);
    }

    private <R> List<R> call(List<T> plugins, Function<T, R> fn) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(fn.apply(plugin));
        }
        return results;
    }
}
