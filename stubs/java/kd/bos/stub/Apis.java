// Stand-in for the host platform: the web API gateway. It finds the controllers of the module by their
// @ApiController annotation, the method by its @ApiPostMapping path, binds each @ApiParam from the request's
// field of that name (converted to the parameter's declared type) and calls the method.
package kd.bos.stub;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;

public final class Apis {
    private static final String ROOT = "kd/fi/arapcommon";
    private static List<Class<?>> controllers;

    private Apis() {
    }

    /** Calls the controller method mapped at the path; null if no controller declares it. */
    public static Object call(String path, JSONObject params) {
        for (Class<?> cls : controllers()) {
            for (Method m : cls.getMethods()) {
                ApiPostMapping mapping = m.getAnnotation(ApiPostMapping.class);
                if (mapping != null && mapping.value().equals(path)) {
                    return invoke(cls, m, params == null ? new JSONObject() : params);
                }
            }
        }
        return null;
    }

    private static Object invoke(Class<?> cls, Method m, JSONObject params) {
        Object[] args = new Object[m.getParameterCount()];
        Annotation[][] annotations = m.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            String name = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof ApiParam) {
                    name = ((ApiParam) a).value();
                }
            }
            Object raw = name == null ? params : params.get(name);
            args[i] = raw == null ? null : TypeUtils.cast(raw, m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
        }
        try {
            return m.invoke(cls.getDeclaredConstructor().newInstance(), args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<Class<?>> controllers() {
        if (controllers == null) {
            controllers = new ArrayList<>();
            List<String> names = new ArrayList<>();
            try {
                Enumeration<URL> roots = Apis.class.getClassLoader().getResources(ROOT);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if ("jar".equals(url.getProtocol())) {
                        Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                        while (entries.hasMoreElements()) {
                            String n = entries.nextElement().getName();
                            if (n.startsWith(ROOT) && n.endsWith(".class")) {
                                names.add(n);
                            }
                        }
                    } else {
                        File dir = new File(URLDecoder.decode(url.getFile(), "UTF-8"));
                        collect(dir, ROOT, names);
                    }
                }
                for (String n : names) {
                    Class<?> cls = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false,
                            Apis.class.getClassLoader());
                    if (cls.isAnnotationPresent(ApiController.class)) {
                        controllers.add(cls);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return controllers;
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + "/" + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(prefix + "/" + f.getName());
            }
        }
    }
}
