/*
 * Declares an empty package-private interface; inside WeiguiAdapter, that class's nested
 * MyClickListener shadows it.
 */
package com.lanrivia.track.adapter;

interface MyClickListener {
}
