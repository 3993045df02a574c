// Stand-in for androidx.databinding.DataBinderMapper (databinding, served only as an AAR): a
// mapper and the mappers it depends on.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
