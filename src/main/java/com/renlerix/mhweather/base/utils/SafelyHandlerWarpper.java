/*
 * Wraps a Toast's internal handler so that exceptions thrown while handling its messages are
 * printed instead of propagating. hookToast uses reflection to read the Toast's mTN field and that
 * object's mHandler field, caching both Field objects in statics after the first successful
 * lookup. It then replaces the handler with a wrapper around the old one, and does this only on
 * KITKAT, N and N_MR1.
 */
package com.renlerix.mhweather.base.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Field;

/**
 * Toast的增强处理, 不让Hander抛出异常,用于解决Android系统Bug
 */
public class SafelyHandlerWarpper extends Handler {

  /**
   * 包装原始的Handler
   */
  private Handler originHandler;

  private static final String FIELD_NAME_HANDLER = "mHandler";
  private static final String FIELD_NAME_TN      = "mTN";
  private static Field sField_TN;
  private static Field sField_TN_Handler;
  private static boolean sIsHookFieldInit = false;

  public SafelyHandlerWarpper(Handler originHandler) {
    this.originHandler = originHandler;
  }

  public static void hookToast(android.widget.Toast toast) {
    //只在4.4、7.0、7.1上处理
    if (!isNeedHook()) {
      return;
    }
    try {
      if (!sIsHookFieldInit) {
        sField_TN = android.widget.Toast.class.getDeclaredField(FIELD_NAME_TN);
        sField_TN.setAccessible(true);
        sField_TN_Handler = sField_TN.getType().getDeclaredField(FIELD_NAME_HANDLER);
        sField_TN_Handler.setAccessible(true);

        // Set only after both lookups succeed, so a failed lookup is retried on the next call.
        sIsHookFieldInit = true;
      }

      Object tn = sField_TN.get(toast);
      Handler preHandler = (Handler) sField_TN_Handler.get(tn);
      sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 是否需要hook
   *
   * @return true-当前API版本需要hook
   */
  private static boolean isNeedHook() {
    int sdkInt = Build.VERSION.SDK_INT;
    return sdkInt == Build.VERSION_CODES.N_MR1 || sdkInt == Build.VERSION_CODES.N || sdkInt == Build.VERSION_CODES.KITKAT;
  }

  /**
   * 处理消息
   *
   * @param msg 消息
   */
  @Override
  public void dispatchMessage(Message msg) {
    try {
      // Handler.dispatchMessage routes to the handleMessage below, which forwards to the original
      // handler; any exception is caught here.
      super.dispatchMessage(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 处理消息
   *
   * @param msg 消息
   */
  @Override
  public void handleMessage(Message msg) {
    //原始handler可能为null，需要判空
    if (originHandler != null) {
      try {
        originHandler.handleMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }
}
