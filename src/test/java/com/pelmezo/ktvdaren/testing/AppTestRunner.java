/*
 * Runs tests in Robolectric's sandbox like the stock runner, except that each test method's
 * class-loader configuration leaves the org.apache.http package out of what the sandbox
 * instruments and loads itself.
 */
package com.pelmezo.ktvdaren.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 ships 22 legacy org.apache.http.* classes (HttpParams, HttpConnectionParams,
 * conn.ssl.SSLSocketFactory, ...) that shadow httpclient/httpcore 4.5's and break the https
 * scheme. Do not let the sandbox acquire org.apache.http: it then comes from the test class path,
 * where httpclient/httpcore are declared before android-all.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the stock configuration for the method, so every other setting stays and
        // only this package is excluded.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
