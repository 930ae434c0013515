package com.vallavo.vallavo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Concrete binding that adds no fields: the root goes straight to ViewsOnlyBinding, which tags it
 * so the binding can be found from the view.
 */
public class ActivityPoliticaanuncioinicialBindingImpl extends ViewsOnlyBinding {
  public ActivityPoliticaanuncioinicialBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root);
  }
}
