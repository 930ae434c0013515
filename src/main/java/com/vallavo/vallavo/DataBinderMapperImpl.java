/*
 * Maps this app's eight layouts to their binding classes for the Android data binding library. A
 * layout resource id is first turned into a local constant from 1 to 8 through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must then equal that layout's exact tag string
 * before its binding class is built. getLayoutId works the other way, from tag string to resource
 * id, and convertBrIdToString maps binding variable ids to names. All tables are static and filled
 * once, when the class or its nested holder is first loaded.
 */
package com.vallavo.vallavo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vallavo.vallavo.databinding.ActivityCustonconsentimentoBindingImpl;
import com.vallavo.vallavo.databinding.ActivityNotificacaoBindingImpl;
import com.vallavo.vallavo.databinding.ActivityPoliticaanuncioinicialBindingImpl;
import com.vallavo.vallavo.databinding.ActivityPoliticaanunciomainBindingImpl;
import com.vallavo.vallavo.databinding.ActivityPoliticaprivacidadeinicialBindingImpl;
import com.vallavo.vallavo.databinding.ActivityPoliticaprivacidademainBindingImpl;
import com.vallavo.vallavo.databinding.ActivitySplashBindingImpl;
import com.vallavo.vallavo.databinding.ActivitySplashmensagemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 so that 0, which SparseIntArray.get returns for a missing key, can stand
   * for an unhandled layout.
   */
  private static final int LAYOUT_ACTIVITYCUSTONCONSENTIMENTO = 1;

  private static final int LAYOUT_ACTIVITYNOTIFICACAO = 2;

  private static final int LAYOUT_ACTIVITYPOLITICAANUNCIOINICIAL = 3;

  private static final int LAYOUT_ACTIVITYPOLITICAANUNCIOMAIN = 4;

  private static final int LAYOUT_ACTIVITYPOLITICAPRIVACIDADEINICIAL = 5;

  private static final int LAYOUT_ACTIVITYPOLITICAPRIVACIDADEMAIN = 6;

  private static final int LAYOUT_ACTIVITYSPLASH = 7;

  private static final int LAYOUT_ACTIVITYSPLASHMENSAGEM = 8;

  /**
   * Keyed by R.layout id; its capacity of 8 matches the eight puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_custonconsentimento, LAYOUT_ACTIVITYCUSTONCONSENTIMENTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notificacao, LAYOUT_ACTIVITYNOTIFICACAO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_politicaanuncioinicial, LAYOUT_ACTIVITYPOLITICAANUNCIOINICIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_politicaanunciomain, LAYOUT_ACTIVITYPOLITICAANUNCIOMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_politicaprivacidadeinicial, LAYOUT_ACTIVITYPOLITICAPRIVACIDADEINICIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_politicaprivacidademain, LAYOUT_ACTIVITYPOLITICAPRIVACIDADEMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splashmensagem, LAYOUT_ACTIVITYSPLASHMENSAGEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id absent from the table yields 0, so the method skips straight to return null
    // without ever reading the view's tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Each handled layout must carry a tag; a null tag fails with RuntimeException before any
      // case is chosen.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCUSTONCONSENTIMENTO: {
          // Each case compares against one literal, and a mismatched tag throws
          // IllegalArgumentException naming the received tag rather than returning null.
          if ("layout/activity_custonconsentimento_0".equals(tag)) {
            return new ActivityCustonconsentimentoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_custonconsentimento is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFICACAO: {
          if ("layout/activity_notificacao_0".equals(tag)) {
            return new ActivityNotificacaoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_notificacao is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOLITICAANUNCIOINICIAL: {
          if ("layout/activity_politicaanuncioinicial_0".equals(tag)) {
            return new ActivityPoliticaanuncioinicialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_politicaanuncioinicial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOLITICAANUNCIOMAIN: {
          if ("layout/activity_politicaanunciomain_0".equals(tag)) {
            return new ActivityPoliticaanunciomainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_politicaanunciomain is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOLITICAPRIVACIDADEINICIAL: {
          if ("layout/activity_politicaprivacidadeinicial_0".equals(tag)) {
            return new ActivityPoliticaprivacidadeinicialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_politicaprivacidadeinicial is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOLITICAPRIVACIDADEMAIN: {
          if ("layout/activity_politicaprivacidademain_0".equals(tag)) {
            return new ActivityPoliticaprivacidademainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_politicaprivacidademain is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASHMENSAGEM: {
          if ("layout/activity_splashmensagem_0".equals(tag)) {
            return new ActivitySplashmensagemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splashmensagem is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from the lookup, since every case in the switch either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a missing tag on a handled layout still throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No path in this method builds a binding from a view array, so handled layouts also end here
    // with null once the tag check passes.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 rather than throwing.
    if (tag == null) {
      return 0;
    }
    // For example, layout/activity_splash_0 gives R.layout.activity_splash, while an unknown tag
    // finds no entry and the method returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives _all, matching BR._all; any other id returns null, because SparseArray.get yields
    // null for missing keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds exactly one entry, the base adapters mapper from the data binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so the name table is filled only on first use, through the JVM's lazy class
   * initialization.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder checks,
   * so both tables must change together when a layout is added.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_custonconsentimento_0", com.vallavo.vallavo.R.layout.activity_custonconsentimento);
      sKeys.put("layout/activity_notificacao_0", com.vallavo.vallavo.R.layout.activity_notificacao);
      sKeys.put("layout/activity_politicaanuncioinicial_0", com.vallavo.vallavo.R.layout.activity_politicaanuncioinicial);
      sKeys.put("layout/activity_politicaanunciomain_0", com.vallavo.vallavo.R.layout.activity_politicaanunciomain);
      sKeys.put("layout/activity_politicaprivacidadeinicial_0", com.vallavo.vallavo.R.layout.activity_politicaprivacidadeinicial);
      sKeys.put("layout/activity_politicaprivacidademain_0", com.vallavo.vallavo.R.layout.activity_politicaprivacidademain);
      sKeys.put("layout/activity_splash_0", com.vallavo.vallavo.R.layout.activity_splash);
      sKeys.put("layout/activity_splashmensagem_0", com.vallavo.vallavo.R.layout.activity_splashmensagem);
    }
  }
}
