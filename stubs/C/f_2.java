// Stand-in for the image pipeline's synchronized pool, named f_2 in the app's build: androidx's
// Pools.SynchronizedPool under another name.
package C;

import androidx.core.util.Pools;

public class f_2<T> extends Pools.SynchronizedPool<T> implements e_2<T> {
    public f_2(int maxPoolSize) {
        super(maxPoolSize);
    }
}
