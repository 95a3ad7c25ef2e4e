/*
 * Exposes the condition strings of a rule. WaterfallRule implements it.
 */
package com.melravo.sdk.mediation;

import java.util.List;

/**
 * Something that applies when all its conditions match the request params.
 */
public interface Conditional {

    List<String> getConditions();
}
