package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public class AdCap implements Proguard.Keep {
    /**
     * Boxed so each limit can be null. The no-arg constructor leaves all three null.
     */
    Integer hour;
    Integer day;
    Integer life;

    /**
     * @param hour Adcap hour.
     * @param day  Adcap day.
     * @param life Adcap life.
     */
    public AdCap(Integer hour, Integer day, Integer life) {

        this.hour = hour;
        this.day = day;
        this.life = life;
    }

    public AdCap() {

    }
}
