package com.vallavo.vallavo.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding type of the data-binding layout activity_splash; the activities only type a field with
 * it.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {
  protected ActivitySplashBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
}
