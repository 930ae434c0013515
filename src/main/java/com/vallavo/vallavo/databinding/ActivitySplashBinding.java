package com.vallavo.vallavo.databinding;

import android.view.View;

/**
 * Binding type of the data-binding layout activity_splash; the activities only type a field with
 * it.
 */
public abstract class ActivitySplashBinding extends ViewsOnlyBinding {
  protected ActivitySplashBinding(Object bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
