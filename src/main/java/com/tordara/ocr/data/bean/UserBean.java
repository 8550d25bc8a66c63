/*
 * Declares a class with no fields or methods.
 */
package com.tordara.ocr.data.bean;

public class UserBean {
}
