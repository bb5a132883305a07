/*
 * Abstract base that exposes the dialog's views, the included loading binding and two
 * ViewStubProxy wrappers as public final fields, each set once in the constructor.
 * FbHintDialogBinding supplies them from its mapped slots.
 */
package com.minovex.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.minovex.ui.widget.DialogCardView;
import com.minovex.ui.widget.RubikTextView;

public abstract class FbHintDialogBindingBase extends ViewDataBinding {
  @NonNull
  public final RubikTextView actionButton;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final DialogCardView dialogCard;

  /**
   * Wraps a ViewStub whose layout is inflated on demand. After inflation, the proxy gives access
   * to the inflated view and its binding, while the stub itself leaves the view hierarchy.
   */
  @NonNull
  public final ViewStubProxy fbHintCollected;

  @NonNull
  public final RubikTextView fbHintCount;

  @NonNull
  public final ViewStubProxy fbHintError;

  @NonNull
  public final FrameLayout frameClose;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView leftBg;

  @NonNull
  public final com.minovex.binding.ProgressBinding loading;

  @NonNull
  public final ImageView openGif;

  @NonNull
  public final ImageView rightBg;

  @NonNull
  public final ImageView titleImg;

  protected FbHintDialogBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RubikTextView actionButton, ConstraintLayout contentLayout,
      DialogCardView dialogCard, ViewStubProxy fbHintCollected,
      RubikTextView fbHintCount, ViewStubProxy fbHintError, FrameLayout frameClose,
      ImageView ivClose, ImageView leftBg, com.minovex.binding.ProgressBinding loading,
      ImageView openGif, ImageView rightBg, ImageView titleImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.dialogCard = dialogCard;
    this.fbHintCollected = fbHintCollected;
    this.fbHintCount = fbHintCount;
    this.fbHintError = fbHintError;
    this.frameClose = frameClose;
    this.ivClose = ivClose;
    this.leftBg = leftBg;
    this.loading = loading;
    // Marks this binding as the container of the included one, so a rebind requested by the
    // loading binding is forwarded to this one.
    setContainedBinding(this.loading);
    this.openGif = openGif;
    this.rightBg = rightBg;
    this.titleImg = titleImg;
  }
}
