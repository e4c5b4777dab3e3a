package com.quadetra.howtodrawtattoos.model;

/**
 * The body type of the like, view and download posts; it has no fields, so no content of the
 * answer is kept.
 */
public class Response {
}
