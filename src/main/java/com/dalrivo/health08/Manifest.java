/*
 * Holds permission name strings as constants, grouped in a nested permission class, so code can
 * refer to them by field instead of literal.
 */
package com.dalrivo.health08;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dalrivo.health08.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dalrivo.health08.permission.MIPUSH_RECEIVE";
  }
}
