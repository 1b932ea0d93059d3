package com.ibm.ftt.resources.core;

import com.ibm.ftt.resources.core.factory.IPhysicalResourceFinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of physical resource finders (by name) and logical resource factories (by system
 * resource type). Plug-ins fill it when they start.
 */
public class ResourcesCorePlugin {

  public static final Map<String, IPhysicalResourceFinder> PHYSICAL_RESOURCE_FINDERS = new ConcurrentHashMap<String, IPhysicalResourceFinder>();
  public static final Map<String, Object> LOGICAL_RESOURCE_FACTORIES = new ConcurrentHashMap<String, Object>();

  public static IPhysicalResourceFinder getPhysicalResourceFinder(String name) {
    return PHYSICAL_RESOURCE_FINDERS.get(name);
  }

  public static Object getLogicalResourceFactory(String resourceType) {
    return LOGICAL_RESOURCE_FACTORIES.get(resourceType);
  }
}
