/*
 * Shows a modal notice to an underage player. It states their age in years and that play is
 * restricted below 18, and its OK button only dismisses it.
 */
package com.mitanor.authentication.util;

import android.app.Activity;
import android.app.AlertDialog;

public class MinorDialogs {
  public static void showMinorDialog(Activity activity, int age) {
    new AlertDialog.Builder(activity)
        .setTitle("未成年人提示")
        .setMessage("您的年龄为" + age + "岁，未满18周岁，游戏受到限制。")
        .setPositiveButton("确定", null)
        .show();
  }
}
