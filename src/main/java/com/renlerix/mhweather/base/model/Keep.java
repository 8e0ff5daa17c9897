package com.renlerix.mhweather.base.model;

/**
 * model 类的标记接口。
 */
public interface Keep {
}
