package br.cdn.tv.br.stbnative.viewmodels;

import android.content.Context;

import br.cdn.tv.br.stbnative.data.repositories.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds an EmailConfirmViewModel from a repository and a context.
 */
public final class EmailConfirmViewModel_Factory implements Factory<EmailConfirmViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  public EmailConfirmViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public EmailConfirmViewModel get() {
    // Each call takes fresh values from both providers, so the scopes those providers carry decide
    // whether the repository and context are shared or new per view model.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static EmailConfirmViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    return new EmailConfirmViewModel_Factory(repositoryProvider, contextProvider);
  }

  /**
   * Builds the view model directly from supplied dependencies, with no providers involved.
   */
  public static EmailConfirmViewModel newInstance(AuthRepository repository, Context context) {
    return new EmailConfirmViewModel(repository, context);
  }
}
