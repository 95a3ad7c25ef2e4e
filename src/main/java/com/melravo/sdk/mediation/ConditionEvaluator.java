/*
 * Evaluates textual targeting conditions against a map of request parameters. Two forms are
 * supported: "property in [a,b]" membership checks, and "property operator value" comparisons. In
 * the second form, <, == and > compare strings, while lt, eq and gt compare numbers. Malformed
 * conditions and failed evaluations surface as ConditionException.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.SdkLogger;

import java.util.Arrays;
import java.util.List;

class ConditionEvaluator {

    private static ConditionEvaluator instance = new ConditionEvaluator();

    public static ConditionEvaluator getInstance() {
        return instance;
    }

    /**
     * Every condition must match, and an empty list yields true. After the first failure the
     * remaining conditions are skipped, although the loop still runs to the end.
     */
    boolean matchesAll(RequestParams.RequestParamsMap params, List<String> conditions) throws ConditionException {
        boolean result = true;
        for (String condition : conditions) {
            condition = condition.trim();
            if (result) {
                result = matchesCondition(params, condition);
            }
        }
        return result;
    }

    private boolean matchesCondition(RequestParams.RequestParamsMap params, String condition) throws ConditionException {
        // A blank condition counts as a match.
        if (condition.trim().isEmpty()) {
            return true;
        }
        String[] parts = condition.split("\\ +");
        // For example, "country in ['US', 'CA']" splits into at least three parts with "in" as the
        // second. A property that is missing or null gives false.
        if (parts.length >= 3 &&  parts[1].trim().equals( "in" )) {
            String leftPart = parts[0].trim();
            if(params.get(leftPart) == null){
                return false;
            }
            String propertyValue = (String) params.get(leftPart);
            // Takes everything after the first " in " and strips quotes, brackets and spaces, so
            // the example becomes "US,CA" and splits into US and CA. The property value must equal
            // one of these exactly.
            String inValues = condition.substring(condition.indexOf(" in") + 4).trim();
            inValues = inValues.replaceAll( "'|\\[|\\]|\\ ", "" );
            return Arrays.asList(inValues.trim().split(",")).contains( propertyValue );
        }

        final String OPERATOR_LT = "lt", OPERATOR_EQ = "eq",  OPERATOR_GT = "gt" ;
        boolean result = false;

        // Single spaces separate the property from the operator and the operator from the value.
        // The value is the rest of the string and may itself contain spaces.
        int startIndex = condition.indexOf(" ");
        if (startIndex == -1) {
            throw new ConditionException("Expecting <property> <operator> <value>", condition);
        }
        String property = condition.substring(0, startIndex);
        int operatorEnd = condition.indexOf(" ", startIndex + 1);
        if (operatorEnd == -1) {
            throw new ConditionException("Expecting <property> <operator> <value>", condition);
        }
        String operator = condition.substring(startIndex + 1, operatorEnd);
        Object currentValue = null;

        // A missing property is logged and treated as a non-match rather than as an error.
        if (params.containsKey(property)) {
            currentValue = params.get(property);
        } else {
            SdkLogger.logError("Property not found: " + property + " returning false.");
            return false;
        }
        String comparableString = condition.substring(operatorEnd + 1);  // Comparison point
        try {
            switch (operator) {
                case "<":
                    result = ((String) currentValue).compareTo(comparableString) < 0;
                    break;
                case "==":
                    // A Boolean parameter is compared with Boolean.valueOf of the text, which
                    // yields TRUE only for "true" in any letter case.
                    if (currentValue instanceof Boolean) {
                        result = currentValue == Boolean.valueOf(comparableString);
                    } else {
                        result = ((String)currentValue).compareTo(comparableString) == 0;
                    }
                    break;
                case ">":
                    result = ((String) currentValue).compareTo(comparableString) > 0;
                    break;
                // The numeric operators parse both sides as doubles. For "age gt 18" with age
                // "21", 21.0 > 18.0 gives true, and a non-numeric side throws.
                case OPERATOR_LT:
                    result = Double.valueOf(currentValue.toString()) < Double.valueOf(comparableString);
                    break;
                case OPERATOR_EQ:
                    result = Double.valueOf(currentValue.toString()).equals(Double.valueOf(comparableString));
                    break;
                case OPERATOR_GT:
                    result = Double.valueOf(currentValue.toString()) > Double.valueOf(comparableString);
                    break;

                default:
                    throw new ConditionException("Unknown operator: " + operator, condition);
            }
        } catch (Throwable t) {
            // Every failure is rethrown as a ConditionException with the original exception as its
            // cause. This includes the unknown-operator exception thrown above and any failed
            // String cast.
            throw new ConditionException("Error evaluating: ", condition, t);
        }
        return result;
    }

}
