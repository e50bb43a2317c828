import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runner.Description;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 * Runs every test as a new start of the app: the test class, the app and the emulator are loaded
 * again for each test, so no static state carries over from the one before; only JUnit is shared.
 */
public class FreshStart extends BlockJUnit4ClassRunner {

    public FreshStart(Class testClass) throws InitializationError {
        super(testClass);
    }

    protected void runChild(FrameworkMethod method, RunNotifier notifier) {
        try {
            Class fresh = loader().loadClass(getTestClass().getName());
            BlockJUnit4ClassRunner runner = new BlockJUnit4ClassRunner(fresh);
            runner.filter(Filter.matchMethodDescription(Description.createTestDescription(fresh, method.getName())));
            runner.run(notifier);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ClassLoader loader() throws Exception {
        final ClassLoader shared = FreshStart.class.getClassLoader();
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        return new URLClassLoader(urls, new ClassLoader(ClassLoader.getPlatformClassLoader()) {
            protected Class findClass(String name) throws ClassNotFoundException {
                if (name.startsWith("org.junit.") || name.startsWith("junit.") || name.startsWith("org.hamcrest.")) {
                    return shared.loadClass(name);
                }
                throw new ClassNotFoundException(name);
            }
        });
    }
}
