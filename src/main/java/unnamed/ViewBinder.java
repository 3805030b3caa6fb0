/*
 * Creates a view for a context and fills it with the item at a given list position.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface ViewBinder<T> {
    View createView(Context context);
    void bindView(Context context, int position, T data);
}
