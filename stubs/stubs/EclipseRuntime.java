package stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the Eclipse host program: starts a headless Eclipse runtime (Equinox through
 * Atomos, with Felix SCR) in this JVM, with every bundle on the class path, this plug-in too
 * (target/classes). Tests and the example share it.
 */
public class EclipseRuntime {

  private static Framework framework;
  private static List<Bundle> bundles;

  // Starts the runtime once, with its workspace in the given folder

  public static synchronized void start(File workspace) throws Exception {
    if (framework == null) {
      Map<String, String> props = new HashMap<String, String>();
      props.put("osgi.instance.area", workspace.toURI().toString());
      props.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
      props.put(Atomos.ATOMOS_CONTENT_START, "false");
      framework = Atomos.newAtomos().newFramework(props);
      framework.start();
      // The workspace opens as core.resources starts, and needs core.runtime up by then; this
      // plug-in comes last, after the bundles that it requires, and so stops first
      bundles = new ArrayList<Bundle>(Arrays.asList(framework.getBundleContext().getBundles()));
      bundles.sort(Comparator.comparing(bundle -> "org.eclipse.core.resources".equals(bundle.getSymbolicName()) ? 1 : bundle.getSymbolicName().startsWith("com.ibm.ftt") ? 2 : 0));
      for (Bundle bundle : bundles) {
        if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
          bundle.start();
        }
      }
    }
  }

  // Stops the bundles in the reverse order of their start, the system bundle last

  public static synchronized void stop() throws Exception {
    for (int i = bundles.size() - 1; i >= 0; i--) {
      if (bundles.get(i).getHeaders().get(Constants.FRAGMENT_HOST) == null) {
        bundles.get(i).stop();
      }
    }
    framework.waitForStop(0);
    framework = null;
  }
}
