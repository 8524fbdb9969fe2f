package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The framework's pop-up menu; its OnMenuItemClickListener is PopupMenu's own.
 */
public class PopupMenuCompat extends PopupMenu {

    public PopupMenuCompat(Context context, View anchor) {
        super(context, anchor);
    }
}
