/*
 * Abstract base that exposes a list's RecyclerView, a divider view and top and bottom LinearLayout
 * containers as public final fields, each assigned once in the constructor. A concrete binding
 * passes them in after locating them in the inflated tree, along with the local field count for
 * ViewDataBinding.
 */
package com.minovex.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListBindingBase extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final LinearLayout bottomContainer;

  protected ListBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, View divider, LinearLayout topContainer,
      LinearLayout bottomContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.divider = divider;
    this.topContainer = topContainer;
    this.bottomContainer = bottomContainer;
  }
}
