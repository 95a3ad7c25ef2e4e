/*
 * Picks the waterfall for one request. It chooses the interstitial or rewarded instructions by ad
 * type, then takes the first rule whose conditions all match the request parameters plus the
 * placement. It resolves every source id in that rule's sections to its AdUnitInfo and returns
 * them with the rule id as a WaterfallPlan.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

class WaterfallSelector {

    private final MediationInstructions instructions;
    private final ConditionEvaluator conditionChecker;

    WaterfallSelector(MediationInstructions instructions) {
        this.instructions = instructions;
        this.conditionChecker = ConditionEvaluator.getInstance();
    }

    @SneakyThrows
    WaterfallPlan selectWaterfall(String placement, RequestParams.RequestParamsMap params, AdType adType) {
        try {
            // The placement is visible to rule conditions only during this call; finally removes
            // the key again whether selection succeeds or throws.
            params.put("placement", placement);

            WaterfallInstructions instructions;
            // Every ad type other than INTERSTITIAL uses the rewarded instructions.
            if (adType == AdType.INTERSTITIAL) {
                instructions = this.instructions.getInterstitial();
            } else {
                instructions = this.instructions.getRewarded();
            }

            WaterfallRule selectedRule = (WaterfallRule) matchRule(instructions.getRules(), params);

            String ruleId = String.valueOf(selectedRule.getRuleId());
            Map<WaterfallSection, List<String>> sourcesIds = selectedRule.getWaterfall();
            Map<WaterfallSection, List<AdUnitInfo>> targetWaterfalls = new HashMap<WaterfallSection, List<AdUnitInfo>>(sourcesIds.size());

            for (Map.Entry<WaterfallSection, List<String>> sources : sourcesIds.entrySet()) {
                List<AdUnitInfo> adUnitInfoList = new ArrayList<AdUnitInfo>(sources.getValue().size());
                // Order within each section is kept; a source id missing from the sources map
                // aborts the whole selection.
                for (int i = 0; i < sources.getValue().size(); i++) {
                    String adsource = sources.getValue().get(i);
                    AdUnitInfo adUnitInfo = instructions.getSources().get(adsource);
                    if (adUnitInfo == null) {
                        throw new MediationInstructionsException(this.instructions, "Mediation Instructions waterfall references an non-existing adsource named: " + adsource);
                    }
                    adUnitInfoList.add(adUnitInfo);
                }

                targetWaterfalls.put(sources.getKey(), adUnitInfoList);
            }
            return new WaterfallPlan(targetWaterfalls, ruleId);
        } catch (Throwable e) {
            // Here instructions is the field, because the local of that name is scoped to the try;
            // every failure, including the exceptions thrown above, leaves wrapped in a new
            // MediationInstructionsException.
            throw new MediationInstructionsException(instructions, e);
        } finally {
            params.remove("placement");
        }
    }

    /**
     * Rules are tried in list order and the first full match wins, so a catch-all rule has to come
     * last; if nothing matches, an exception is thrown.
     */
    @SneakyThrows
    private Conditional matchRule(List<? extends Conditional> rules, RequestParams.RequestParamsMap params) {
        for (Conditional rule : rules) {
            if (conditionChecker.matchesAll(params, rule.getConditions())) {
                return rule;
            }
        }

        throw new MediationInstructionsException(instructions, "No rule has been matched, is there a default rule?");
    }

    public static class WaterfallPlan {

        Map<WaterfallSection, List<AdUnitInfo>> waterfall;
        String ruleId;

        public WaterfallPlan(Map<WaterfallSection, List<AdUnitInfo>> waterfall, String ruleId) {
            this.waterfall = waterfall;
            this.ruleId = ruleId;
        }
    }
}
