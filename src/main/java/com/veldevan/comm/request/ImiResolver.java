/*
 * Parses a raw string reply into T; resolve may throw on input it cannot parse.
 */
package com.veldevan.comm.request;

/**
 * Turns the raw reply of a request into the result type T handed to the ImiCallback.
 */
public interface ImiResolver<T> {

    T resolve(String response) throws Exception;
}
