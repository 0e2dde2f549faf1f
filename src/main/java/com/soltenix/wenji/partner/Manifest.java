/*
 * Declares the app's custom permission name as a string constant.
 */
package com.soltenix.wenji.partner;

public final class Manifest {
  public static final class permission {
    public static final String partner = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.soltenix.wenji.partner";
  }
}
