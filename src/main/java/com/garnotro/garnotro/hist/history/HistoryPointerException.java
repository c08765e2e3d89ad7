package com.garnotro.garnotro.hist.history;

/**
 * Checked exception carrying only a message; callers must catch or declare it.
 */
public class HistoryPointerException extends Exception {

	public HistoryPointerException(String s) {
        // Call constructor of parent Exception
        super(s);
    }
}
