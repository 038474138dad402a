package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, as the data binding compiler would generate it: it merges the
 * app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this the merged mapper knows none of the app's layouts.
    addMapper(new br.cdn.tv.br.stbnative.DataBinderMapperImpl());
  }
}
