package com.valnorix.higirl.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one Robolectric runner of the project's tests. httpclient's org.apache.http classes are
 * used as they are, not android-all's older copies of a few of them (with those, https through
 * DefaultHttpClient fails). The stand-in server runs on real time, outside the sandbox; Gson is
 * shared with it, so a test can give the stand-in a handler of its own (StandInServer.route).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("server.")
				.doNotAcquirePackage("com.google.gson")
				.build();
	}
}
