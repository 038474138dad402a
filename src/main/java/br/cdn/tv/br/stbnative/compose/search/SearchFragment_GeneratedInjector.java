package br.cdn.tv.br.stbnative.compose.search;

/**
 * Hilt-generated injection entry point; the fragment passes itself in so its injected fields get
 * populated.
 */
public interface SearchFragment_GeneratedInjector {
  void injectSearchFragment(SearchFragment searchFragment);
}
