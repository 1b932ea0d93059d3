/*
 * Drives the logical file system end to end through workspace resources under /Pn/.efs/S and
 * through EFS.getStore. Each test builds a fresh project Pn whose subproject S holds the data sets
 * of a system rooted in a temporary directory. Each test then browses, reads, writes, deletes or
 * renames, and checks both the files in that directory and the local copies under /Pn/S.
 * Online-but-unreachable cases come from disconnecting the system, and offline cases come from
 * goOffline, which writes local copies and clears the shared online flag. Failures are matched by
 * status code and message through assertFails, which searches nested statuses.
 */
package com.ibm.ftt.projects.core.impl.filesystem;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ftt.projects.core.impl.ProjectsCoreImplResources;
import com.ibm.ftt.projects.core.impl.logical.LogicalDataSet;
import com.ibm.ftt.projects.core.impl.logical.LogicalResourceFactory;
import com.ibm.ftt.projects.core.impl.logical.LogicalSubProject;
import com.ibm.ftt.projects.core.impl.logical.RemoteResourceState;
import com.ibm.ftt.projects.core.logical.ILogicalResource;
import com.ibm.ftt.projects.core.logicalfactory.ILogicalResourceFactory;
import com.ibm.ftt.resources.core.ResourcesCorePlugin;
import com.ibm.ftt.resources.core.physical.IPhysicalResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import stubs.EclipseRuntime;
import stubs.LocalSystem;

/**
 * Each job as Eclipse reaches the store: through the workspace resources below /P/.efs/S of a
 * subproject, in a project of its own, on a stand-in system whose directory holds PDS (MEM1 and
 * MEM2) and SEQ.
 */
class LogicalFSFileStoreTest {

  /**
   * Gives each test its own project name P1, P2 and so on; every test shares one workspace started
   * once, so names must not repeat.
   */
  private static int projects = 0;

  /**
   * JUnit gives each test a fresh directory, which becomes the contents of the system.
   */
  @TempDir
  Path dir;
  private LocalSystem system;
  private LogicalSubProject subproject;
  private IFolder efs;
  private IFile mem1;

  @BeforeAll
  static void startRuntime() throws Exception {
    // Starts the runtime and its workspace once for the class, in a temporary directory apart from
    // dir.
    EclipseRuntime.start(Files.createTempDirectory("workspace").toFile());
  }

  @BeforeEach
  void createSubproject() throws Exception {
    // Lays out PDS with members MEM1 and MEM2, plus the file SEQ; the reads later compare against
    // these contents.
    Files.createDirectory(dir.resolve("PDS"));
    Files.writeString(dir.resolve("PDS/MEM1"), "one");
    Files.writeString(dir.resolve("PDS/MEM2"), "two");
    Files.writeString(dir.resolve("SEQ"), "seq");
    system = new LocalSystem(dir.toFile());
    // Every test starts connected and online, and each one disconnects or goes offline itself.
    system.connect();
    // The pre-increment makes the first test use P1. The constructor registers the subproject and
    // links /Pn/.efs/S to it.
    subproject = new LogicalSubProject("P" + ++projects, "S", system);
    // Looked up from the registry that the plug-in's start fills.
    ILogicalResourceFactory factory = (ILogicalResourceFactory) ResourcesCorePlugin.getLogicalResourceFactory(LogicalResourceFactory.RESOURCE_TYPE);
    for (IPhysicalResource dataSet : system.dataSets()) {
      // Adds each data set as a cached child of the subproject, whose getChildren returns only
      // cached children.
      factory.getLogicalResource(subproject, dataSet);
    }
    efs = (IFolder) subproject.getEFSResource();
    // A full-depth refresh makes the workspace list the EFS tree, so its folders and files become
    // members.
    efs.refreshLocal(IResource.DEPTH_INFINITE, null);
    // Handle to /Pn/.efs/S/PDS/MEM1, the EFS file most tests act on.
    mem1 = efs.getFile("PDS/MEM1");
  }

  @Test
  void browseConnectedOnlineListsTheLiveMembers() throws Exception {
    assertEquals(List.of("PDS", "SEQ"), names(efs));
    assertEquals(List.of("MEM1", "MEM2"), names(efs.getFolder("PDS")));
    // A member written straight into the directory shows up after a refresh, because online
    // listings go to the system.
    Files.writeString(dir.resolve("PDS/MEM3"), "three");
    efs.refreshLocal(IResource.DEPTH_INFINITE, null);
    assertEquals(List.of("MEM1", "MEM2", "MEM3"), names(efs.getFolder("PDS")));
  }

  @Test
  void browseNotConnectedOnlineListsTheCachedMembersAndMarksThemStale() throws Exception {
    // Disconnected but still online, so listings can no longer reach the system.
    system.disconnect();
    Files.writeString(dir.resolve("PDS/MEM3"), "three");
    efs.refreshLocal(IResource.DEPTH_INFINITE, null);
    // MEM3 is absent because the cached children were listed instead, and the data set is then
    // marked stale.
    assertEquals(List.of("MEM1", "MEM2"), names(efs.getFolder("PDS")));
    assertTrue(((LogicalDataSet) subproject.getCachedChild("PDS")).isEFSResourceStale());
  }

  @Test
  void browseOfflineListsTheLocalCopies() throws Exception {
    // Offline with a local copy of PDS/MEM1 only, so SEQ and MEM2 drop out of the listings.
    goOffline("PDS/MEM1");
    efs.refreshLocal(IResource.DEPTH_INFINITE, null);
    assertEquals(List.of("PDS"), names(efs));
    assertEquals(List.of("MEM1"), names(efs.getFolder("PDS")));
    system.disconnect();
    Files.writeString(local("PDS/MEM2"), "local two");
    efs.refreshLocal(IResource.DEPTH_INFINITE, null);
    // The listing stays at MEM1 although a local MEM2 file now exists on disk.
    assertEquals(List.of("MEM1"), names(efs.getFolder("PDS")));
  }

  @Test
  void fetchInfoGivesExistenceKindStampAndLength() throws Exception {
    // The store of a workspace file is resolved from its logicalfs location URI.
    IFileStore store = EFS.getStore(mem1.getLocationURI());
    assertTrue(store.fetchInfo().exists());
    assertFalse(store.fetchInfo().isDirectory());
    assertTrue(store.getParent().fetchInfo().isDirectory());
    // A child with no logical resource reports that it does not exist.
    assertFalse(store.getParent().getChild("NONE").fetchInfo().exists());
    // Online and not connected: the stamp of the last online read, -1 before any
    system.disconnect();
    // Gives -1 because nothing has been read online yet.
    assertEquals(-1, store.fetchInfo().getLastModified());
    system.connect();
    read(mem1);
    system.disconnect();
    // After an online read, the stamp equals the system file's last-modified time, and it stays so
    // once disconnected.
    assertEquals(dir.resolve("PDS/MEM1").toFile().lastModified(), store.fetchInfo().getLastModified());
    // Offline: the local copy's
    goOffline("PDS/MEM1");
    File local = local("PDS/MEM1").toFile();
    // Sets a value on the local copy that fetchInfo must then report, showing that offline info
    // comes from disk.
    local.setLastModified(1234000);
    IFileInfo info = store.fetchInfo();
    assertEquals(1234000, info.getLastModified());
    assertEquals(local.length(), info.getLength());
  }

  @Test
  void navigationFollowsTheResourcePath() throws Exception {
    IFileStore pds = EFS.getStore(efs.getFolder("PDS").getLocationURI());
    IFileStore member = pds.getChild("MEM1");
    assertEquals("MEM1", member.getName());
    assertEquals(mem1.getLocationURI(), member.toURI());
    // Project Pn, subproject S and resource path .efs/PDS/MEM1 give logicalfs:/Pn/S/.efs/PDS/MEM1.
    assertEquals("logicalfs:/P" + projects + "/S/.efs/PDS/MEM1", member.toURI().toString());
    assertEquals(pds.toURI(), member.getParent().toURI());
    // The stores of the data set and of the subproject both return a null parent.
    assertNull(pds.getParent());
    assertNull(EFS.getStore(efs.getLocationURI()).getParent());
    // A store built straight from the URI, without EFS.getStore, resolves to the same resource.
    IFileStore same = new LogicalFSFileSystem().getStore(member.toURI());
    assertEquals(member.toURI(), same.toURI());
    assertTrue(same.fetchInfo().exists());
  }

  @Test
  void readGivesTheSystemsContentsOnlineAndTheLocalCopyOffline() throws Exception {
    // Online reads return the system's contents for both a member and a sequential data set.
    assertEquals("one", read(mem1));
    assertEquals("seq", read(efs.getFile("SEQ")));
    // Offline, the read returns the text goOffline wrote, "local PDS/MEM1".
    goOffline("PDS/MEM1");
    // Offline, a rule that holds the EFS file is enough
    ResourcesPlugin.getWorkspace().run(monitor -> assertEquals("local PDS/MEM1", assertDoesNotThrow(() -> read(mem1))), mem1, 0, null);
  }

  @Test
  void readFailsWhereItCannotReachTheContents() throws Exception {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // Inside an operation online, the rule must hold the EFS file and the cache project
    workspace.run(monitor -> assertFails(0, ProjectsCoreImplResources.LogicalFS_schedulingRuleError, () -> read(mem1)), mem1, 0, null);
    // With the workspace root as the rule, which covers both the EFS file and the cache project,
    // the same read succeeds.
    workspace.run(monitor -> assertEquals("one", assertDoesNotThrow(() -> read(mem1))), workspace.getRoot(), 0, null);
    // Opening an input stream on the data set, a folder, fails with code 0 and the invalid input
    // message.
    assertFails(0, ProjectsCoreImplResources.LogicalFS_invalidInputError,
        () -> EFS.getStore(efs.getFolder("PDS").getLocationURI()).openInputStream(EFS.NONE, null));
    system.disconnect();
    // Online but disconnected, a read fails with code -1.
    assertFails(-1, ProjectsCoreImplResources.LogicalFS_readOnlineNotConnected, () -> read(mem1));
    system.connect();
    goOffline();
    // Offline with no local copy, MEM1 is a placeholder, so the read fails with code -2.
    assertFails(-2, ProjectsCoreImplResources.LogicalFS_readOfflinePlaceHolder, () -> read(mem1));
  }

  @Test
  void writeOnCloseReachesTheSystemOnlineAndTheLocalCopyOffline() throws Exception {
    // Online, a save writes through to the system file.
    mem1.setContents(new ByteArrayInputStream("new".getBytes()), true, false, null);
    assertEquals("new", Files.readString(dir.resolve("PDS/MEM1")));
    goOffline("PDS/MEM1");
    mem1.setContents(new ByteArrayInputStream("offline".getBytes()), true, false, null);
    assertEquals("offline", Files.readString(local("PDS/MEM1")));
    // Offline, a save reaches only the local copy, and the system file keeps the online text.
    assertEquals("new", Files.readString(dir.resolve("PDS/MEM1")));
    // A save that cannot be done fails on close: the local copy was deleted, the system disconnected
    OutputStream out = EFS.getStore(mem1.getLocationURI()).openOutputStream(EFS.NONE, null);
    // Deleting /Pn/S removes the local copy under the open stream, so close, which does the write,
    // throws.
    efs.getProject().getFolder("S").delete(true, null);
    assertThrows(IOException.class, out::close);
    ((RemoteResourceState) subproject.getState()).setOnline(true);
    out = EFS.getStore(mem1.getLocationURI()).openOutputStream(EFS.NONE, null);
    // Back online, disconnecting before close makes the write fail on close.
    system.disconnect();
    assertThrows(IOException.class, out::close);
  }

  @Test
  void deleteRemovesTheResourceFromTheSystemTheTreeAndTheStamps() throws Exception {
    LogicalDataSet pds = (LogicalDataSet) subproject.getCachedChild("PDS");
    ILogicalResource member = pds.getCachedChild("MEM1");
    // Reading first records a stamp, so the check below shows that delete clears it.
    read(mem1);
    mem1.delete(true, null);
    // Online, the member leaves the directory and the data set's cached children.
    assertFalse(Files.exists(dir.resolve("PDS/MEM1")));
    assertNull(pds.getCachedChild("MEM1"));
    // -1 means no stamp is stored for the resource.
    assertEquals(-1, LogicalFSResourceProperties.INSTANCE.getModificationStamp(member));
    // A path with no logical resource
    EFS.getStore(mem1.getLocationURI()).delete(EFS.NONE, null);
    // Offline, deleting MEM2 removes only its local copy and leaves the system file.
    goOffline("PDS/MEM2");
    efs.getFile("PDS/MEM2").delete(true, null);
    assertFalse(Files.exists(local("PDS/MEM2")));
    assertTrue(Files.exists(dir.resolve("PDS/MEM2")));
  }

  @Test
  void renameByMoveRenamesTheResourceAndKeepsItsStamp() throws Exception {
    LogicalDataSet pds = (LogicalDataSet) subproject.getCachedChild("PDS");
    ILogicalResource member = pds.getCachedChild("MEM1");
    read(mem1);
    // The stamp is taken after the read, to compare against once the member is renamed.
    long stamp = LogicalFSResourceProperties.INSTANCE.getModificationStamp(member);
    // A move within the same folder is a rename, and the logical object takes the name MEMX.
    mem1.move(mem1.getFullPath().removeLastSegments(1).append("MEMX"), true, null);
    assertEquals("one", Files.readString(dir.resolve("PDS/MEMX")));
    assertFalse(Files.exists(dir.resolve("PDS/MEM1")));
    // The same object now answers to the new name among the cached children.
    assertSame(member, pds.getCachedChild("MEMX"));
    assertEquals("MEMX", member.getName());
    assertEquals(stamp, LogicalFSResourceProperties.INSTANCE.getModificationStamp(member));
    assertEquals("one", read(efs.getFile("PDS/MEMX")));
    goOffline("PDS/MEM2");
    // An offline rename moves the local copy to MEMY and leaves the system's MEM2.
    efs.getFile("PDS/MEM2").move(efs.getFile("PDS/MEMY").getFullPath(), true, null);
    assertEquals("local PDS/MEM2", Files.readString(local("PDS/MEMY")));
    assertTrue(Files.exists(dir.resolve("PDS/MEM2")));
  }

  @Test
  void changesFailOnlineNotConnectedAndOnOfflinePlaceholders() throws Exception {
    // Disconnected while online, write, delete and move fail with codes -3, -5 and -7.
    system.disconnect();
    assertFails(-3, ProjectsCoreImplResources.LogicalFS_writeOnlineNotConnected, () -> mem1.setContents(new ByteArrayInputStream("x".getBytes()), true, false, null));
    assertFails(-5, ProjectsCoreImplResources.LogicalFS_deleteOfflinePlaceHolder, () -> mem1.delete(true, null));
    assertFails(-7, ProjectsCoreImplResources.LogicalFS_moveOfflinePlaceHolder, () -> mem1.move(efs.getFile("PDS/MEMX").getFullPath(), true, null));
    system.connect();
    // Connected but offline with no local copies, MEM1 is a placeholder, and the same operations
    // fail with codes -4, -6 and -8.
    goOffline();
    assertFails(-4, ProjectsCoreImplResources.LogicalFS_writeOfflinePlaceHolder, () -> mem1.setContents(new ByteArrayInputStream("x".getBytes()), true, false, null));
    assertFails(-6, ProjectsCoreImplResources.LogicalFS_deleteOfflinePlaceHolder, () -> mem1.delete(true, null));
    assertFails(-8, ProjectsCoreImplResources.LogicalFS_moveOfflinePlaceHolder, () -> mem1.move(efs.getFile("PDS/MEMX").getFullPath(), true, null));
    // None of the failed operations touched the system file or created a local PDS folder.
    assertEquals("one", Files.readString(dir.resolve("PDS/MEM1")));
    assertFalse(Files.exists(local("PDS")));
  }

  // Takes the subproject offline, with local copies of the given paths under /P/S
  private void goOffline(String... localCopies) throws Exception {
    // Writes each local copy under /Pn/S with the text "local " plus its path, which later reads
    // compare against.
    for (String path : localCopies) {
      Files.createDirectories(local(path).getParent());
      Files.writeString(local(path), "local " + path);
    }
    // The refresh lets the workspace see the new files before the state flips to offline.
    project().refreshLocal(IResource.DEPTH_INFINITE, null);
    ((RemoteResourceState) subproject.getState()).setOnline(false);
  }

  private Path local(String path) {
    // Disk path of a local copy: the project's location plus S plus the path, matching /Pn/S/...
    // in the workspace.
    return project().getLocation().append("S").append(path).toFile().toPath();
  }

  private IProject project() {
    // The current test's project, named by the counter's last value.
    return ResourcesPlugin.getWorkspace().getRoot().getProject("P" + projects);
  }

  private static List<String> names(IFolder folder) throws CoreException {
    // Member names in the order the workspace returns them; the tests compare them with ordered
    // lists.
    return Arrays.stream(folder.members()).map(IResource::getName).collect(Collectors.toList());
  }

  private static String read(IFile file) throws Exception {
    // getContents(true) reads even when the workspace sees the file as out of sync, and the stream
    // is closed after reading.
    try (InputStream contents = file.getContents(true)) {
      // Decodes with the platform charset, which the ASCII test contents allow.
      return new String(contents.readAllBytes());
    }
  }

  private static void assertFails(int code, String message, Executable operation) {
    CoreException e = assertThrows(CoreException.class, operation);
    // On a mismatch, the status string becomes the failure message.
    assertTrue(holds(e.getStatus(), code, message), e.getStatus().toString());
  }

  // The workspace may wrap the store's status in its own
  private static boolean holds(IStatus status, int code, String message) {
    // Matches the code and the exact message text.
    if (status.getCode() == code && message.equals(status.getMessage())) {
      return true;
    }
    // Searches multi-status children depth first.
    for (IStatus child : status.getChildren()) {
      if (holds(child, code, message)) {
        return true;
      }
    }
    // Also follows a CoreException carried as a status's exception.
    return status.getException() instanceof CoreException && holds(((CoreException) status.getException()).getStatus(), code, message);
  }
}
