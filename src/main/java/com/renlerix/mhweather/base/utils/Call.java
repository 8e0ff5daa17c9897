/*
 * Callback interface with no parameters and no result, invoked through back().
 */
package com.renlerix.mhweather.base.utils;

/**
 * 无参调用
 *
 */
public interface Call {

  void back();
}
