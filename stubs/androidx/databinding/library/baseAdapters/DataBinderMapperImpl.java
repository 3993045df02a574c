// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl (databinding's
// base adapters, served only as an AAR): a mapper with no layouts and no dependencies.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
