/*
 * Starts the app through Start and checks that developer support is off, that the modules
 * registered from all host packages have distinct names, and that the names RNUtils, Device,
 * NativeShare and GrowingIOModule are among them.
 */
package com.talnodex.Guanghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndEveryPackageRegistersUniqueModules() {
        // Start builds the registry through React Native's builder, which throws on a duplicate name.
        Start app = new Start();
        assertFalse(app.host.getUseDeveloperSupport());
        List<String> names = new ArrayList<>();
        for (NativeModule module : app.registry.getAllModules()) {
            names.add(module.getName());
        }
        // A set of the same size as the list means that no name occurs twice.
        assertEquals(names.size(), new HashSet<>(names).size());
        assertTrue(names.containsAll(Arrays.asList("RNUtils", "Device", "NativeShare", "GrowingIOModule")));
    }
}
