// Stand-in for the androidx data-binding runtime (not served by the registry): the app-level
// aggregate mapper that the data-binding compiler generates in this package. It adds the app's
// mapper, whose collectDependencies() brings in the base adapters mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.minovex.LayoutDataBinderMapper());
    }
}
