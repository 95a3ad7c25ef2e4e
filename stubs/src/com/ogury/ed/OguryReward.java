// Stand-in for the Ogury SDK class com.ogury.ed.OguryReward: only the members this project calls.
package com.ogury.ed;

public class OguryReward {}
