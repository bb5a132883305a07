/*
 * Abstract base exposing the included title binding and the RecyclerView as public final fields.
 * The constructor also registers the title as a contained binding, so its rebind requests are
 * forwarded to this binding.
 */
package com.minovex.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerWithTitleBindingBase extends ViewDataBinding {
  @NonNull
  public final CommonTitleBinding commonTitle;

  @NonNull
  public final RecyclerView recyclerView;

  protected RecyclerWithTitleBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CommonTitleBinding commonTitle, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonTitle = commonTitle;
    setContainedBinding(this.commonTitle);
    this.recyclerView = recyclerView;
  }
}
