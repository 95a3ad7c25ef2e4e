/*
 * Pairs a map of ad unit info, keyed by source id, with an ordered list of rules. Each rule's
 * waterfall refers to sources by these ids.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad sources of one ad type by id, and the rules that pick a waterfall from them.
 */
public class WaterfallInstructions implements Proguard.Keep {

    /**
     * Defaults to an empty map and an empty list, so the no-arg constructor gives instructions
     * with no sources and no rules.
     */
    private Map<String, AdUnitInfo> sources = new HashMap<>();
    private List<WaterfallRule> rules = new ArrayList<>();

    public WaterfallInstructions() {
    }

    /**
     * Stores the caller's map and list themselves, not copies, so later changes the caller makes
     * show through here.
     */
    public WaterfallInstructions(Map<String, AdUnitInfo> sources, List<WaterfallRule> rules) {
        this.sources = sources;
        this.rules = rules;
    }

    public Map<String, AdUnitInfo> getSources() {
        return sources;
    }

    public List<WaterfallRule> getRules() {
        return rules;
    }
}
