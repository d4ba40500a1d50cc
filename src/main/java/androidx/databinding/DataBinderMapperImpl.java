/*
 * Adds the article library's mapper when constructed, so that binding lookups can reach the
 * library's layouts.
 */
package androidx.databinding;

/**
 * The data binding mapper the library loads by name: it hands every lookup to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.allalin.articlelibrary.DataBinderMapperImpl());
  }
}
