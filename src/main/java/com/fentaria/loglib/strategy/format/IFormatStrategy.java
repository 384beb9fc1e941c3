package com.fentaria.loglib.strategy.format;

/**
 * Turns a log call into the text handed to a log strategy.
 */
public interface IFormatStrategy {

    void log(String priority, String tag, String message);
}
