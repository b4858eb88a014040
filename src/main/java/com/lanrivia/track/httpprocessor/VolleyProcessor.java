/*
 * Public class in this package that declares no fields or methods.
 */
package com.lanrivia.track.httpprocessor;

public class VolleyProcessor {
}
