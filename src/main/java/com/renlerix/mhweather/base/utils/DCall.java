package com.renlerix.mhweather.base.utils;

/**
 * Call with 1 parameter
 *
 */
public interface DCall<D> {

  /**
   * Call back
   *
   * @param t param
   */
  void back(D t);
}
