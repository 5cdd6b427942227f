/*
 * Empty type; TextResult uses it for its textRect field.
 */
package com.huawei.hiai.vision.visionkit.util;

public class Reserved {
}
