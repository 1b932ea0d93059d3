/*
 * Gives read access to a logical file's contents as a stream.
 */
package com.ibm.ftt.projects.core.logical;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

public interface ILogicalFile extends ILogicalResource {

  InputStream getContents() throws CoreException;
}
