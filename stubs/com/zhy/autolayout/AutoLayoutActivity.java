/*
 * Stand-in for AutoLayout's AutoLayoutActivity (AutoLayout is not served here): a plain
 * FragmentActivity, without AutoLayout's screen scaling.
 */
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
