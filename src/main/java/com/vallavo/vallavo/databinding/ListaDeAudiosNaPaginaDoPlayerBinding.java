/*
 * Gives typed access to the lista_de_audios_na_pagina_do_player layout, whose root is itself a
 * TextView, so getRoot and text1 return the same object. Both inflate overloads inflate the layout
 * and hand it to bind, which only casts the root and does no child lookup.
 */
package com.vallavo.vallavo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.vallavo.vallavo.R;

public final class ListaDeAudiosNaPaginaDoPlayerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ListaDeAudiosNaPaginaDoPlayerBinding(@NonNull TextView rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListaDeAudiosNaPaginaDoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListaDeAudiosNaPaginaDoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, taking layout params from parent, and is added only when
    // attachToParent is set; parent must then be non-null.
    View root = inflater.inflate(R.layout.lista_de_audios_na_pagina_do_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListaDeAudiosNaPaginaDoPlayerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    TextView text1 = (TextView) rootView;

    return new ListaDeAudiosNaPaginaDoPlayerBinding((TextView) rootView, text1);
  }
}
