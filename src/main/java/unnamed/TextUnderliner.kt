package unnamed

import android.graphics.Paint
import android.widget.TextView

class TextUnderliner{

    /**
     * 给文字增加下划线
     */
    fun underlineText(view: TextView) {
        // Adds the underline flag while keeping the existing paint flags.
        view.paint.flags = view.paint.flags or Paint.UNDERLINE_TEXT_FLAG
    }
}
