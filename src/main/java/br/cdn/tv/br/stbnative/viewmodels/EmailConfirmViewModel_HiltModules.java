package br.cdn.tv.br.stbnative.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EmailConfirmViewModel_HiltModules {
  private EmailConfirmViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model into a map keyed by its class name; the key must match the string in
     * KeyModule.
     */
    @Binds
    @IntoMap
    @StringKey("br.cdn.tv.br.stbnative.viewmodels.EmailConfirmViewModel")
    public abstract ViewModel binds(EmailConfirmViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class-name string to a set of keys; changing one string without the other
     * breaks the lookup.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "br.cdn.tv.br.stbnative.viewmodels.EmailConfirmViewModel";
    }
  }
}
