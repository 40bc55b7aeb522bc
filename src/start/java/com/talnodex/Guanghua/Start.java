package com.talnodex.Guanghua;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.cxxbridge.NativeModuleRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README: "Start"). Android creates MainApplication from the
 * manifest and brings up MainActivity; React Native's own start of its JS engine fails on this host
 * in a background thread. This plays the part of React Native that can't run here: it passes every
 * package of the app's host through React Native's own registry builder (which refuses a duplicate
 * module name), and calls modules as JavaScript would. Tests reach the modules the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * setup() runs the activity through create, start and resume. Field order matters: host and
     * context both come from this activity's application.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final GuangHuaReactHost host = (GuangHuaReactHost) ((MainApplication) activity.getApplication()).getReactNativeHost();
    /**
     * A separate context; the host's own React instance never starts here.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
    public final NativeModuleRegistry registry;

    public Start() {
        // Modules asking for the current activity get this one.
        context.onHostResume(activity);
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, host.getReactInstanceManager(), false);
        // Every package of the host, in its order, so duplicate names fail here just as in the
        // app.
        for (ReactPackage reactPackage : host.getPackages()) {
            builder.processPackage(reactPackage);
        }
        registry = builder.build();
    }

    /** The registered module that JavaScript knows by this name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Linear search by JS name. The unchecked cast only fails at the caller's assignment if T
        // is the wrong type.
        for (NativeModule module : registry.getAllModules()) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    /** Calls a module's @ReactMethod as the bridge does. */
    public Object call(String moduleName, String methodName, Object... args) throws Throwable {
        NativeModule module = module(moduleName);
        // Takes the first declared @ReactMethod with this name. Overloads are not told apart, and
        // inherited methods are not seen. Arguments must fit the parameter types; an int boxes to
        // Integer and is unboxed again.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                method.setAccessible(true);
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the module's own exception rather than the reflection wrapper.
                    throw e.getCause();
                }
            }
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * Callback that prints what the module handed back.
     */
    private static Callback print(final String what) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                System.out.println(what + " -> " + Arrays.toString(args));
            }
        };
    }

    @Test
    public void start() throws Throwable {
        for (NativeModule module : registry.getAllModules()) {
            System.out.println("module " + module.getName());
        }
        // getVersion answers through a promise, getRotation through a callback.
        call("RNUtils", "getVersion", new PromiseImpl(print("RNUtils.getVersion"), print("RNUtils.getVersion rejected")));
        call("Device", "getRotation", print("Device.getRotation"));
    }
}
