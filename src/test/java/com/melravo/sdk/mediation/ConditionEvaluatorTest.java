/*
 * Evaluates one condition at a time against a map of request parameters that holds text, a numeric
 * string, a long and a boolean. It checks each operator's result and which malformed conditions
 * throw.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConditionEvaluatorTest {

    private final RequestParams.RequestParamsMap params = new RequestParams.RequestParamsMap();

    /**
     * matchesAll runs over a one-element list, so its result is that single condition's result.
     */
    private boolean matches(String condition) throws ConditionException {
        return ConditionEvaluator.getInstance().matchesAll(params, Collections.singletonList(condition));
    }

    @Test
    public void operatorsCompareTextNumbersBooleansAndLists() throws Exception {
        params.put("placement", "b");
        params.put("_level", "12");
        params.put("secondsSinceInstall", 90L);
        params.put("_vip", true);

        // Text compares by order: "b" < "b" is false and "b" < "c" is true.
        assertEquals(false, matches("placement < b"));
        assertEquals(true, matches("placement < c"));
        assertEquals(false, matches("placement > b"));
        assertEquals(true, matches("placement > a"));
        assertEquals(true, matches("placement == b"));
        assertEquals(true, matches("_vip == true"));
        // _level is stored as the string "12", yet gt compares it as the number 12 against 10.
        assertEquals(true, matches("_level gt 10"));
        // 90 lt 90 is false while 90 eq 90 is true, so lt is strict.
        assertEquals(false, matches("secondsSinceInstall lt 90"));
        assertEquals(true, matches("secondsSinceInstall eq 90"));
        assertEquals(true, matches("placement in ['a', 'b']"));
        assertEquals(false, matches("placement in ['c']"));
        // An absent key gives false rather than an exception.
        assertEquals(false, matches("_missing == x"));
    }

    @Test
    public void malformedConditionsThrow() {
        params.put("placement", "b");

        // No operator and no value.
        assertThrows(ConditionException.class, () -> matches("placement"));
        // "~" is not an operator.
        assertThrows(ConditionException.class, () -> matches("placement ~ b"));
        // gt on the non-numeric text "b" throws instead of returning false.
        assertThrows(ConditionException.class, () -> matches("placement gt 3"));
    }
}
