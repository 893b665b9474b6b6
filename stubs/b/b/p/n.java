package b.b.p;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the support AppCompatImageView: a plain ImageView. */
public class n extends ImageView {
    public n(Context context) {
        super(context);
    }

    public n(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public n(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
