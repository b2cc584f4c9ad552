package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it merges the app module's mapper (which adds the
 * library mappers it depends on).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.norridor.silvercloud.DataBinderMapperImpl());
  }
}
