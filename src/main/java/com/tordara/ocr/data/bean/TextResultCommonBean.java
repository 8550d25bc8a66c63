package com.tordara.ocr.data.bean;

/**
 * Answer type of the general_basic calls in WebApi. No caller reads any member of it.
 */
public class TextResultCommonBean {
}
