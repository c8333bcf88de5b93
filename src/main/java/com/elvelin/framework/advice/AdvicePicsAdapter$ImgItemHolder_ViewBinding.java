/*
 * Fills ImgItemHolder's image and remove-button fields from its row view, failing at construction
 * if either id is missing. unbind nulls both fields and the target, so a second unbind throws. No
 * click handling is set here; the adapter attaches it on each bind.
 */
package com.elvelin.framework.advice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelin.vip.logistics.R;

public class AdvicePicsAdapter$ImgItemHolder_ViewBinding<T extends AdvicePicsAdapter.ImgItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AdvicePicsAdapter$ImgItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.remove = Utils.findRequiredView(source, R.id.remove, "field 'remove'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img = null;
    target.remove = null;

    this.target = null;
  }
}
