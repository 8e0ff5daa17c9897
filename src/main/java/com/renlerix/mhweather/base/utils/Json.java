package com.renlerix.mhweather.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.lang.reflect.Modifier;

/**
 * Json相关封装
 *
 */
public class Json {

  /**
   * Final, static, transient and volatile fields are skipped both when writing and when reading
   * JSON.
   */
  private static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, Modifier.VOLATILE, Modifier.FINAL)
      .create();
  private static JsonParser gsonParser = new JsonParser();

  /**
   * Gson
   *
   * @return gson
   */
  public static Gson gson() {
    return Json.gson;
  }

  /**
   * JsonP
   *
   * @return parser
   */
  public static JsonParser gsonParser() {
    return Json.gsonParser;
  }

  /**
   * 转换为模型。
   *
   * @param json           json
   * @param clazz          class
   * @param <M>            modelType
   * @return
   */
  public static <M> M toModel(String json, Class<M> clazz) {
    M m = null;
    try {
      // Malformed JSON or a type mismatch returns null rather than throwing.
      m = Json.gson().fromJson(json, clazz);
    } catch (Exception e) {
    }
    return m;
  }

  /**
   * 转换为Json
   *
   * @param o object
   * @return string
   */
  public String toJson(Object o) {
    String json = null;
    try {
      // Returns null if serialization throws.
      json = Json.gson().toJson(o);
    } catch (Exception e) {
    }
    return json;
  }


}
