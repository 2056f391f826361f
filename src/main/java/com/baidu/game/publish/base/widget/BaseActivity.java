/*
 * Plain Activity subclass with no members of its own; GooglePlayCheckActivity extends it.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;

public class BaseActivity extends Activity {
}
