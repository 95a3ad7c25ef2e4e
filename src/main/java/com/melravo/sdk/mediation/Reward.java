/*
 * An immutable pair of a reward name and an amount, with the amount kept as text. EMPTY_REWARD is
 * one shared instance whose name and amount are both empty strings.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public class Reward implements Proguard.Keep {

  public static final Reward EMPTY_REWARD = new Reward("", "");

  private final String name;
  private final String amount;

  public Reward(String name, String amount) {
    this.name = name;
    this.amount = amount;
  }

  public String getName() {
    return name;
  }

  public String getAmount() {
    return amount;
  }
}
