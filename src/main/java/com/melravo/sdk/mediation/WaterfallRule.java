/*
 * Holds one rule's id, its condition strings and its waterfall. The waterfall maps each
 * WaterfallSection to the ordered source ids for that section.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks its waterfall, by section the ad source ids in order, when all its conditions match.
 */
public class WaterfallRule implements Conditional, Proguard.Keep {

    private int ruleId;
    private List<String> conditions = new ArrayList<>();
    /**
     * Unlike conditions, this has no default and stays null when it is not set.
     */
    private Map<WaterfallSection, List<String>> waterfall;

    public int getRuleId() {
        return ruleId;
    }

    @Override
    public List<String> getConditions() {
        return conditions;
    }

    public Map<WaterfallSection, List<String>> getWaterfall() {
        return waterfall;
    }
}
