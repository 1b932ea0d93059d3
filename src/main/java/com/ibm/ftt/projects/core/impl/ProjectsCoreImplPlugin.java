package com.ibm.ftt.projects.core.impl;

import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSResourceProperties;
import com.ibm.ftt.projects.core.impl.filesystem.LogicalFSURI;
import com.ibm.ftt.projects.core.impl.logical.LogicalResourceFactory;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.resources.core.ResourcesCorePlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in. Its start registers the "eclipse" physical resource finder and
 * the logical resource factory of remote data sets.
 */
public class ProjectsCoreImplPlugin extends Plugin {

  private static ProjectsCoreImplPlugin plugin;

  public static ProjectsCoreImplPlugin getDefault() {
    return plugin;
  }

  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
    // A workspace resource below an EFS folder maps, by its location, to its logical resource
    ResourcesCorePlugin.PHYSICAL_RESOURCE_FINDERS.put("eclipse", resource -> {
      ILogicalResource logical = new LogicalFSURI(resource.getLocationURI()).getResource();
      return logical == null ? null : logical.getPhysicalResource();
    });
    ResourcesCorePlugin.LOGICAL_RESOURCE_FACTORIES.put(LogicalResourceFactory.RESOURCE_TYPE, new LogicalResourceFactory());
  }

  public void stop(BundleContext context) throws Exception {
    // Pending modification stamps reach efs_properties.map before the plug-in stops
    for (Job job : Job.getJobManager().find(null)) {
      if (job instanceof LogicalFSResourceProperties.StoreInThread) {
        job.join();
      }
    }
    plugin = null;
    super.stop(context);
  }
}
