package unnamed

import android.graphics.Paint
import android.widget.TextView

class TextUnderliner{

    /**
     * 给文字增加下划线
     */
    fun underlineText(view: TextView) {
        // Assigning replaces every existing paint flag instead of adding underline.
        view.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }
}
