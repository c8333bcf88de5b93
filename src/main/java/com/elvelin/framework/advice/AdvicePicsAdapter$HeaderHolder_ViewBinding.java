/*
 * Wires the header row of the advice form: it fills HeaderHolder's info, clear and content fields
 * from the row view, sends clicks on the clear button to clearContent and each finished edit of
 * the content box to updateContent, and unbind reverses all of it. The fields are assigned before
 * the watcher is attached, so updateContent, which reads tvInfo and clear, never runs against
 * unset fields.
 */
package com.elvelin.framework.advice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import com.elvelin.vip.logistics.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdvicePicsAdapter$HeaderHolder_ViewBinding<T extends AdvicePicsAdapter.HeaderHolder> implements Unbinder {
  protected T target;

  private View clearView;

  private View contentView;
  private TextWatcher contentWatcher;

  @UiThread
  public AdvicePicsAdapter$HeaderHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'tvInfo'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, com.elvelin.vip.logistics.R.id.clear, "field 'clear' and method 'clearContent'");
    target.clear = view;
    clearView = view;
    // Because clearContent empties the text box, the watcher below then fires updateContent, which
    // hides this button again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearContent();
      }
    });
    view = Utils.findRequiredView(source, com.elvelin.vip.logistics.R.id.content, "field 'tvContent' and method 'updateContent'");
    // The same view is kept untyped in contentView for the watcher and typed as EditText on the
    // holder.
    target.tvContent = Utils.castView(view, com.elvelin.vip.logistics.R.id.content, "field 'tvContent'", EditText.class);
    contentView = view;
    contentWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.updateContent(editable);
      }
    };
    ((TextView) view).addTextChangedListener(contentWatcher);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the holder's fields first, then detaches the click listener and the watcher, and
    // finally drops target so a repeat call throws.
    target.tvInfo = null;
    target.clear = null;
    target.tvContent = null;

    clearView.setOnClickListener(null);
    clearView = null;
    ((TextView) contentView).removeTextChangedListener(contentWatcher);
    contentWatcher = null;
    contentView = null;

    this.target = null;
  }
}
