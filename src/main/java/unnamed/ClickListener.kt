/*
 * Lambda-friendly click callback that reports an integer type.
 */
package unnamed

fun interface ClickListener {

    fun onClick(type: Int)
}
