/*
 * Holds the three controls of the notification-time layout as final fields; a subclass constructor
 * fills them once, from views it finds under the root.
 */
package com.vallavo.vallavo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.vallavo.vallavo.R;

/**
 * Binds the data-binding layout activity_notificacao. inflate goes through DataBindingUtil, so the
 * app's DataBinderMapperImpl builds the binding from the root's "layout/activity_notificacao_0" tag.
 */
public abstract class ActivityNotificacaoBinding extends ViewsOnlyBinding {
  @NonNull
  public final Button btnDisableNotifications;

  @NonNull
  public final Button doneFab;

  @NonNull
  public final TimePicker timePicker;

  protected ActivityNotificacaoBinding(Object bindingComponent, View root,
      Button btnDisableNotifications, Button doneFab, TimePicker timePicker) {
    super(bindingComponent, root);
    this.btnDisableNotifications = btnDisableNotifications;
    this.doneFab = doneFab;
    this.timePicker = timePicker;
  }

  @NonNull
  public static ActivityNotificacaoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the inflated root is attached to no view, so the caller sets
    // it as content itself; the result is cast to this type, so the mapper must return a subclass
    // of it for this layout.
    return DataBindingUtil.inflate(inflater, R.layout.activity_notificacao, null, false);
  }
}
