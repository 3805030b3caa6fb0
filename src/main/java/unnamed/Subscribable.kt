/*
 * Declares a paired contract to start and later cancel a subscription.
 */
package unnamed

interface Subscribable {
    /** 订阅 */
    fun subscribe()

    /** 取消订阅 */
    fun unsubscribe()
}
