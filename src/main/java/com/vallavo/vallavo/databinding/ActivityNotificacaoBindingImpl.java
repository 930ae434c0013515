package com.vallavo.vallavo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.vallavo.vallavo.R;

/**
 * Fills the three fields of ActivityNotificacaoBinding by finding each view by its id under the
 * given root, so that root must be the inflated notification-time layout.
 */
public class ActivityNotificacaoBindingImpl extends ActivityNotificacaoBinding {
  public ActivityNotificacaoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, root.findViewById(R.id.btn_disable_notifications),
        root.findViewById(R.id.doneFab), root.findViewById(R.id.timePicker));
  }
}
