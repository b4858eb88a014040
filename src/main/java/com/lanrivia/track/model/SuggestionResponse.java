/*
 * Pairs a message string with an integer status; both fields are public and set directly.
 */
package com.lanrivia.track.model;

public class SuggestionResponse {
    public String message;
    public int status;
}
