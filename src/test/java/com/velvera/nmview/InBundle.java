/*
 * Starts Equinox once per JVM and runs each test class inside the console bundle. The constructor
 * calls bundle(), which builds the osgi.bundles list from the class path via platformBundle,
 * starts the framework and keeps the console bundle in a static field. It then loads the test
 * class through that bundle. run() later uses the same bundle to call Fixture.inWorkbench. Because
 * the constructor always runs before run(), console is set by then.
 */
package com.velvera.nmview;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the console bundle in Equinox, as the console runs: the platform bundles of the test
 * class path, the console bundle from target/classes and the tests as its fragment from target/test-classes; the
 * tests of a class run in the event loop of the tests' workbench (Fixture.inWorkbench).
 */
public class InBundle extends Runner {
	/**
	 * Shared by every test class in the JVM and written only inside the synchronized bundle().
	 */
	private static Bundle console;

	private final Runner runner;

	public InBundle(Class<?> testClass) throws Exception {
		// The test class is loaded again by name through the bundle, so the fragment's copy runs,
		// not the one on the application class path.
		runner = new BlockJUnit4ClassRunner(bundle().loadClass(testClass.getName()));
	}

	@Override
	public Description getDescription() {
		return runner.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		try {
			// Fixture is taken from the console bundle, so it is the bundle's copy;
			// getDeclaredMethod plus setAccessible reach it even if it is not public.
			Method inWorkbench = console.loadClass("com.velvera.nmview.Fixture").getDeclaredMethod("inWorkbench",
					Runnable.class);
			inWorkbench.setAccessible(true);
			inWorkbench.invoke(null, (Runnable) () -> runner.run(notifier));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized Bundle bundle() throws Exception {
		if (console == null) {
			File target = new File("target").getAbsoluteFile();
			List<String> bundles = new ArrayList<String>();
			// Only jars that platformBundle accepts become bundles; directories and every other
			// jar are skipped.
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				String name = platformBundle(entry);
				if (name != null) {
					// These three start at level 2 and core.runtime at the default level 4. For
					// example, ".../org.eclipse.equinox.common.jar" becomes
					// "reference:file:.../org.eclipse.equinox.common.jar@2:start".
					boolean early = name.equals("org.eclipse.equinox.common") || name.equals("org.apache.felix.scr")
							|| name.equals("org.eclipse.equinox.event");
					bundles.add("reference:file:" + entry + (early ? "@2:start"
							: name.equals("org.eclipse.core.runtime") ? "@start" : ""));
				}
			}
			bundles.add("reference:file:" + new File(target, "classes"));
			bundles.add("reference:file:" + new File(target, "test-classes"));
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("osgi.bundles", String.join(",", bundles));
			properties.put("osgi.bundles.defaultStartLevel", "4");
			properties.put("osgi.install.area", new File(target, "osgi/install").toURI().toString());
			properties.put("osgi.configuration.area", new File(target, "osgi/configuration").toURI().toString());
			properties.put("osgi.instance.area", new File(target, "osgi/workspace").toURI().toString());
			// Discards the cached framework state under target/osgi on each start.
			properties.put("osgi.clean", "true");
			properties.put("eclipse.ignoreApp", "true");
			properties.put("osgi.noShutdown", "true");
			properties.put("osgi.parentClassloader", "app");
			properties.put("osgi.compatibility.bootdelegation", "false");
			// JUnit and hamcrest are delegated to the parent, the application loader, so the test
			// class sees the same annotation and runner classes as BlockJUnit4ClassRunner.
			properties.put("org.osgi.framework.bootdelegation",
					"sun.*,com.sun.*,javax.*,org.w3c.*,org.xml.*,org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*,standin,standin.*");
			EclipseStarter.setInitialProperties(properties);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			// If several bundles match, the last one wins; if none matches, console stays null.
			for (Bundle bundle : context.getBundles()) {
				if ("com.velvera.nmview".equals(bundle.getSymbolicName())) {
					console = bundle;
				}
			}
		}
		return console;
	}

	/** The symbolic name of a jar of the platform (the console embeds every other jar), else null. */
	private static String platformBundle(String entry) throws Exception {
		if (!entry.endsWith(".jar")) {
			return null;
		}
		try (JarFile jar = new JarFile(entry)) {
			if (jar.getManifest() == null) {
				return null;
			}
			String name = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			if (name == null) {
				return null;
			}
			// Drops the directives. For example, "org.eclipse.ui; singleton:=true" gives
			// "org.eclipse.ui".
			name = name.split(";")[0].trim();
			boolean platform = name.startsWith("org.eclipse.") || name.startsWith("org.osgi.")
					|| name.startsWith("org.apache.felix.") || name.startsWith("org.apache.batik.")
					|| name.startsWith("com.sun.jna") || name.startsWith("com.ibm.icu") || name.startsWith("jakarta.")
					|| name.startsWith("com.github.weisj") || name.equals("org.w3c.css.sac");
			// org.eclipse.osgi is left out because it is the framework that EclipseStarter starts
			// from the class path.
			return platform && !name.equals("org.eclipse.osgi") ? name : null;
		}
	}
}
