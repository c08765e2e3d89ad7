package com.garnotro.garnotro.hist.history;

/**
 * Thrown by History.add. MainActivity prints it and skips that entry.
 */
public class HistoryAddingException extends Exception {

	public HistoryAddingException(String s) {
        // Call constructor of parent Exception
        super(s);
    }
}
