package stubs;

import com.ibm.ftt.projects.core.impl.logical.LogicalResourceFactory;
import com.ibm.ftt.projects.core.impl.logical.LogicalSubProject;
import com.ibm.ftt.projects.core.logicalfactory.ILogicalResourceFactory;
import com.ibm.ftt.resources.core.ResourcesCorePlugin;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Example, doing the host's part: starts the Eclipse runtime with the plug-in, creates subproject
 * P/S on a stand-in system over the directory DIR, adds the directory's data sets to it and prints
 * the workspace tree below its EFS folder /P/.efs/S, each member with its contents as read through
 * the workspace. Usage: Example DIR
 */
public class Example {

  public static void main(String[] args) throws Exception {
    EclipseRuntime.start(Files.createTempDirectory("workspace").toFile());
    LocalSystem system = new LocalSystem(new File(args[0]).getAbsoluteFile());
    system.connect();
    LogicalSubProject subproject = new LogicalSubProject("P", "S", system);
    ILogicalResourceFactory factory = (ILogicalResourceFactory) ResourcesCorePlugin.getLogicalResourceFactory(LogicalResourceFactory.RESOURCE_TYPE);
    for (IPhysicalResource dataSet : system.dataSets()) {
      factory.getLogicalResource(subproject, dataSet);
    }
    IResource efsFolder = subproject.getEFSResource();
    efsFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
    print(efsFolder, "");
    EclipseRuntime.stop();
  }

  private static void print(IResource resource, String indent) throws Exception {
    if (resource instanceof IContainer) {
      System.out.println(indent + resource.getFullPath() + "/");
      for (IResource member : ((IContainer) resource).members()) {
        print(member, indent + "  ");
      }
    } else {
      try (InputStream contents = ((IFile) resource).getContents()) {
        System.out.println(indent + resource.getFullPath() + ": " + new String(contents.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }
}
