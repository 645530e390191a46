/*
 * Declares one custom permission name as a string constant.
 */
package com.talratix.bus;

public final class Manifest {
  public static final class permission {
      public static final String bus= "getui.permission.GetuiService.com.talratix.bus";
  }
}
