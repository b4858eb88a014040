package com.lanrivia.learning.model.entity;

/**
 * Empty base type shared by TextMessage and ImageMessage.
 */
public class Message {
}
