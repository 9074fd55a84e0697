/*
 * HTTP method names shared by the request builders and the request task.
 */
package com.solverex.http;

public interface HTTPConstant {

  /** GET请求 . */
  public static final String METHOD_GET = "GET";

  /** POST请求. */
  public static final String METHOD_POST = "POST";


}
