package com.garnotro.garnotro.hist.history;

/**
 * Thrown by History.goBack. MainActivity finishes the activity on it.
 */
public class HistoryGoBackException extends Exception {

	public HistoryGoBackException(String s) {
        // Call constructor of parent Exception
        super(s);
    }
}
