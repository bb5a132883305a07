/*
 * Abstract base holding the icon and the two texts of the icon-with-texts layout as public final
 * fields, each assigned once in the constructor from the views IconTextsBinding maps.
 */
package com.minovex.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

public abstract class IconTextsBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final RubikTextView cancelText;

  @NonNull
  public final RubikTextView settingText;

  protected IconTextsBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, RubikTextView cancelText, RubikTextView settingText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.cancelText = cancelText;
    this.settingText = settingText;
  }
}
