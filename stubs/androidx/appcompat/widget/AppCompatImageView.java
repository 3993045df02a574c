// Stand-in for androidx.appcompat.widget.AppCompatImageView (appcompat, served only as an AAR):
// a plain ImageView.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}
