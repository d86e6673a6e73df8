/*
 * Declares two permission-name string constants, each built from the app package followed by a
 * permission suffix.
 */
package com.norrino.SolarWalk2;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required for Amazon Device Messaging (ADM).
     */
    public static final String RECEIVE_ADM_MESSAGE = "com.norrino.SolarWalk2.permission.RECEIVE_ADM_MESSAGE";
    public static final String C2D_MESSAGE = "com.norrino.SolarWalk2.permission.C2D_MESSAGE";
  }
}
