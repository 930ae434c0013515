package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name, as the data-binding compiler
 * generates it: it hands lookups to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.vallavo.vallavo.DataBinderMapperImpl());
  }
}
