package br.cdn.tv.br.stbnative.compose.confirmEmail;

/**
 * Hilt-generated injection entry point; called with the activity instance so its injected fields
 * get populated.
 */
public interface EmailConfirmActivity_GeneratedInjector {
  void injectEmailConfirmActivity(EmailConfirmActivity emailConfirmActivity);
}
