/*
 * Supplies a Robolectric runner whose sandbox class loader leaves org.apache.http to the test
 * classpath. For each test method it takes the default loader configuration and adds two
 * exclusions on top, so every test run through it gets a sandbox of its own.
 */
package com.ralsarex.mobile72.ah.hs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for this app: org.apache.http.* is NOT acquired (not loaded/instrumented by the
 * sandbox class loader) but taken from the test classpath, i.e. from httpcore 4.4 / httpclient 4.5 /
 * httpmime 4.5. Without this, the sandbox prefers the 15 legacy org.apache.http classes that
 * android-all 15 still carries (params.HttpParams, params.HttpConnectionParams, conn.ssl.SSLSocketFactory,
 * conn.scheme.*, ...), mixing two HttpClient generations.
 *
 * Pitfalls (Robolectric 4.18.1):
 *  - android-all must be declared AFTER httpclient/httpcore in the pom (it is also on the test classpath);
 *  - InstrumentationConfiguration.equals() ignores packagesToNotAcquire, so a sandbox created earlier in
 *    the same JVM by the plain RobolectricTestRunner would be reused and the exclusion silently lost.
 *    The marker in classesToNotAcquire (which equals() does compare) forces a sandbox of our own.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * JUnit calls this with the annotated test class; nothing is added to the parent's setup.
     */
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starting from super's configuration keeps every default instrumentation rule, so only
        // the package exclusion and the marker class change the result.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass(AppTestRunner.class.getName() + "$SandboxKeyMarker")
                .build();
    }
}
