package com.ibm.ftt.projects.core.logical;

public interface IRemoteResourceState {

  // Online resources are worked on in their system, offline ones in their local copy
  boolean isOnline();
}
