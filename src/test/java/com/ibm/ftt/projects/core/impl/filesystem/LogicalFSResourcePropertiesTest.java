/*
 * Starts the Eclipse runtime and builds a subproject over a temporary directory that holds folder
 * PDS with member MEM and a sibling file PDSX. It then drives the shared
 * LogicalFSResourceProperties singleton through set, store, load, remove, updatePath and clear.
 * After each step that should persist, stored() waits for the background store jobs and reads the
 * map file back, so the assertions check what reached disk and not only memory.
 */
package com.ibm.ftt.projects.core.impl.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.ftt.projects.core.impl.ProjectsCoreImplPlugin;
import com.ibm.ftt.projects.core.impl.logical.LogicalDataSet;
import com.ibm.ftt.projects.core.impl.logical.LogicalResourceFactory;
import com.ibm.ftt.projects.core.impl.logical.LogicalSubProject;
import com.ibm.ftt.projects.core.logical.ILogicalResource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import stubs.EclipseRuntime;
import stubs.LocalSystem;

class LogicalFSResourcePropertiesTest {

  private static final String STAMP = "+com.ibm.ftt.projects.core.impl:modificationStamp";

  @Test
  void pluginStartsAndKeepsModificationStampsInItsMap(@TempDir Path dir) throws Exception {
    EclipseRuntime.start(Files.createTempDirectory("workspace").toFile());
    assertEquals(Bundle.ACTIVE, ProjectsCoreImplPlugin.getDefault().getBundle().getState());
    Files.createDirectory(dir.resolve("PDS"));
    Files.writeString(dir.resolve("PDS/MEM"), "member");
    // PDSX starts with the same text as the PDS path, so the later check that its key survives
    // updatePath shows that only paths below PDS are re-keyed, not every key that begins with that
    // text.
    Files.writeString(dir.resolve("PDSX"), "sibling");
    LocalSystem system = new LocalSystem(dir.toFile());
    system.connect();
    LogicalSubProject subproject = new LogicalSubProject("Stamps", "S", system);
    // dataSets() sorts by pathname, so index 0 is PDS and index 1 is PDSX.
    LogicalDataSet pds = (LogicalDataSet) new LogicalResourceFactory().getLogicalResource(subproject, system.dataSets()[0]);
    ILogicalResource member = (ILogicalResource) pds.getChildren().iterator().next();
    LogicalFSResourceProperties properties = LogicalFSResourceProperties.INSTANCE;

    // A resource that has no stamp yet reads as -1.
    assertEquals(-1, properties.getModificationStamp(member));
    properties.setModificationStamp(pds, 1);
    properties.setModificationStamp(member, 2);
    properties.setModificationStamp(new LogicalResourceFactory().getLogicalResource(subproject, system.dataSets()[1]), 4);
    properties.store();
    assertEquals("2", stored().get("/Stamps/S/PDS/MEM" + STAMP));
    properties.setModificationStamp(member, 3);
    // load replaces the in-memory 3 with the stored 2.
    properties.load();
    assertEquals(2, properties.getModificationStamp(member));

    // remove() drops the resource's own stamp only; updatePath() re-keys what is below the path
    properties.remove(pds);
    properties.updatePath(pds.getFullPath(), subproject.getFullPath().append("NEW"));
    // No store() is called after remove and updatePath, so the test expects those two calls to
    // write the map file themselves.
    Properties map = stored();
    assertNull(map.get("/Stamps/S/PDS" + STAMP));
    assertNull(map.get("/Stamps/S/PDS/MEM" + STAMP));
    assertEquals("2", map.get("/Stamps/S/NEW/MEM" + STAMP));
    assertEquals("4", map.get("/Stamps/S/PDSX" + STAMP));

    properties.clear();
    // Only keys that end in the stamp suffix are counted, and clear must leave none of them.
    assertEquals(0, stored().keySet().stream().filter(key -> ((String) key).endsWith(STAMP)).count());
  }

  // The map as the store job writes it to the plug-in's state location
  private static Properties stored() throws Exception {
    for (Job job : Job.getJobManager().find(null)) {
      if (job instanceof LogicalFSResourceProperties.StoreInThread) {
        // find(null) returns every job, and joining each store job first means the file read below
        // holds the latest write.
        job.join();
      }
    }
    Properties map = new Properties();
    try (InputStream input = new FileInputStream(ProjectsCoreImplPlugin.getDefault().getStateLocation().append("efs_properties.map").toFile())) {
      map.load(input);
    }
    return map;
  }
}
