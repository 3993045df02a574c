// Stand-in for the image pipeline's pool type, named e_2 in the app's build: androidx's
// Pools.Pool under another name.
package C;

import androidx.core.util.Pools;

public interface e_2<T> extends Pools.Pool<T> {
}
