/*
 * Declares an empty utility class with no fields or methods.
 */
package com.maning.cameralibrary.utils;

public class BitmapUtil {}
