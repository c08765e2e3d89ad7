/*
 * Checks History's two rules, refusal of a repeat at the top and a floor at the first entry, on
 * single-letter URLs.
 */
package com.garnotro.garnotro.hist.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HistoryTest {

    @Test
    public void addRefusesARepeatOfTheCurrentEntryOnly() throws Exception {
        History history = new History("a");
        history.add("b");
        assertThrows(HistoryAddingException.class, () -> history.add("b"));
        // Accepted though "a" is already stored, since add compares only with the top entry.
        history.add("a");
        assertEquals("a", history.getCurrent());
        assertTrue(history.checkUrl("b"));
        assertFalse(history.checkUrl("c"));
    }

    @Test
    public void goBackStepsToTheFirstEntryAndNoFurther() throws Exception {
        History history = new History("a");
        history.add("b");
        history.add("c");
        assertEquals("b", history.goBack());
        assertEquals("a", history.goBack());
        assertEquals("a", history.getCurrent());
        // goBack removes entries rather than moving a cursor, so checkUrl no longer finds "b".
        assertFalse(history.checkUrl("b"));
        // The failed goBack leaves the only entry in place.
        assertThrows(HistoryGoBackException.class, history::goBack);
        assertEquals("a", history.getCurrent());
    }
}
