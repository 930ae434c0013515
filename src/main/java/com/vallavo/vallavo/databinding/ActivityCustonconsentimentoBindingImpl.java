package com.vallavo.vallavo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Concrete binding with no view fields of its own; the constructor only passes the root to
 * ViewsOnlyBinding, which tags it for later lookup.
 */
public class ActivityCustonconsentimentoBindingImpl extends ViewsOnlyBinding {
  public ActivityCustonconsentimentoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
