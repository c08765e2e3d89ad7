package com.garnotro.garnotro.hist.history;

/**
 * Thrown by History.getCurrent. MainActivity prints it and carries on.
 */
public class HistoryGetException extends Exception {

	public HistoryGetException(String s) {
        // Call constructor of parent Exception
        super(s);
    }
}
