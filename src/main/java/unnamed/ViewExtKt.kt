/*
 * View helpers for visibility and click handling: show collapses a view with GONE, visible keeps
 * its layout space with INVISIBLE, and NotDoubleClick routes clicks through CustomClickListener.
 */
package unnamed

import android.view.View

import com.norroza.online.edu.base.CustomClickListener

fun View.show(shown: Boolean) {
    this.visibility = if (shown) View.VISIBLE else View.GONE
}
fun View.visible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
fun View.NotDoubleClick(click:(View)->Unit) {
    setOnClickListener(object: CustomClickListener() {
        override fun onNoDoubleClick(view: View) {
            click(view)
        }
    })
}
