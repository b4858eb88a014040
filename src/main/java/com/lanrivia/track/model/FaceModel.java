/*
 * Pair of public strings, image and id, with no behavior.
 */
package com.lanrivia.track.model;

public class FaceModel {
    public String image;
    public String id;
}
