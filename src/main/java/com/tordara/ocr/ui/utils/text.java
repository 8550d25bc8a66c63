/*
 * Empty public class with no fields, constructors of its own or methods.
 */
package com.tordara.ocr.ui.utils;

public class text {
}
