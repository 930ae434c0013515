/*
 * Binding variable id constants; only _all, id 0, is declared here.
 */
package com.vallavo.vallavo;

public class BR {
  public static final int _all = 0;
}
