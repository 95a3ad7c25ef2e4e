/*
 * Computes age in whole years from a birth timestamp, using Calendar in the device's default time
 * zone.
 */
package com.mitanor.authentication.util;

import java.util.Calendar;

public class AgeCalculator {
  // Whole years from birthMillis (epoch milliseconds) until now.
  public static int getAge(long birthMillis) {
    Calendar now = Calendar.getInstance();
    Calendar birth = Calendar.getInstance();
    birth.setTimeInMillis(birthMillis);
    int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
    int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
    // Subtracts one if this year's birthday has not come yet. Birth month 5 day 20 against today
    // month 5 day 10 gives month 0 and 10 < 20, so a year difference of 30 becomes 29.
    if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
      age--;
    }
    return age;
  }
}
