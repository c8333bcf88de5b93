/*
 * Connects the contact text box in the adapter's footer row to FooterHolder.updateContact. The
 * constructor looks up the required view and attaches a watcher, and unbind detaches that watcher
 * and drops every reference, so unbind can succeed only once.
 */
package com.elvelin.framework.advice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelin.vip.logistics.R;

public class AdvicePicsAdapter$FooterHolder_ViewBinding<T extends AdvicePicsAdapter.FooterHolder> implements Unbinder {
  protected T target;

  private View contactView;
  private TextWatcher contactWatcher;

  @UiThread
  public AdvicePicsAdapter$FooterHolder_ViewBinding(final T target, View source) {
    this.target = target;

    contactView = Utils.findRequiredView(source, R.id.contacttxt, "method 'updateContact'");
    // Of the three watcher callbacks only afterTextChanged does work, passing the full edited
    // text.
    contactWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.updateContact(editable);
      }
    };
    ((TextView) contactView).addTextChangedListener(contactWatcher);
  }

  @Override
  @CallSuper public void unbind() {
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    ((TextView) contactView).removeTextChangedListener(contactWatcher);
    contactWatcher = null;
    contactView = null;

    this.target = null;
  }
}
