/*
 * Gives Robolectric a test runner whose sandbox class loader also acquires one extra package, so
 * those classes load inside the sandbox with the sandbox's android.* classes.
 */
package com.mimelix.plugin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads com.sun.* classes in its Android sandbox, so the float-window library
 * (com.sun.floatwindow) would see the JVM's android.* classes instead of the sandbox's. This runner
 * lets the sandbox load that one package too.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Passing every field of the default configuration through keeps all of Robolectric's
        // usual translations and exclusions; only shouldAcquire changes.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // The trailing dot limits the match to that package and its subpackages, not names
                // that only share the prefix.
                return name.startsWith("com.sun.floatwindow.") || super.shouldAcquire(name);
            }
        };
    }
}
