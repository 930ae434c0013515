package com.vallavo.vallavo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Concrete binding without view fields; its constructor gives the root to ViewsOnlyBinding, which
 * tags it for lookup from the view.
 */
public class ActivitySplashmensagemBindingImpl extends ViewsOnlyBinding {
  public ActivitySplashmensagemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
