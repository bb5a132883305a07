/*
 * Abstract base for title-bar bindings that exposes the back button frame, its icon and the title
 * text as public final fields, each set once in the constructor. CenterTitleBinding supplies these
 * views, and RecyclerWithTitleBinding holds an instance of this type for its included title.
 */
package com.minovex.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

public abstract class CommonTitleBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout backButton;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final RubikTextView titleText;

  protected CommonTitleBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout backButton, ImageView backIcon, RubikTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.backIcon = backIcon;
    this.titleText = titleText;
  }
}
