/*
 * Defines two public integer constants: _all as 0 and device as 1.
 */
package com.norridor.silvercloud;

public class BR {
  public static final int _all = 0;

  public static final int device = 1;
}
