/*
 * Subclass of BaseDialog with a protected no-context constructor; both required hooks throw
 * AbstractMethodError if invoked.
 */
package com.baidu.game.publish.base.payment.widget;

import android.view.LayoutInflater;
import android.view.View;

public class PayDialogBase extends BaseDialog {
  protected boolean isFixedWidth() {
    throw new AbstractMethodError();
  }

  protected View createContentView(LayoutInflater layoutInflater) {
    throw new AbstractMethodError();
  }

  protected PayDialogBase() {
    super(null);
  }
}
