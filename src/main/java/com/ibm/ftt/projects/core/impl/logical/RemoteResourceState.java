/*
 * Holds one mutable online flag, true at first, shared by a subproject and the resources created
 * below it.
 */
package com.ibm.ftt.projects.core.impl.logical;

import com.ibm.ftt.projects.core.logical.IRemoteResourceState;

public class RemoteResourceState implements IRemoteResourceState {

  private boolean _online = true;

  public boolean isOnline() {
    return _online;
  }

  public void setOnline(boolean online) {
    _online = online;
  }
}
