/*
 * Abstract base that exposes the web page screen's back button and icon, progress bar, status
 * container, title text and web_root frame as public final fields. Each is assigned once in the
 * constructor from the views WebPageBinding maps, and the local field count passed through tells
 * ViewDataBinding how many observed fields to track.
 */
package com.minovex.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.minovex.ui.widget.RubikTextView;

public abstract class WebPageBindingBase extends ViewDataBinding {
  @NonNull
  public final FrameLayout backButton;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout statusContainer;

  @NonNull
  public final RubikTextView titleText;

  @NonNull
  public final FrameLayout webRoot;

  protected WebPageBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      FrameLayout backButton, ImageView backIcon, ProgressBar progressBar,
      FrameLayout statusContainer, RubikTextView titleText, FrameLayout webRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.backIcon = backIcon;
    this.progressBar = progressBar;
    this.statusContainer = statusContainer;
    this.titleText = titleText;
    this.webRoot = webRoot;
  }
}
