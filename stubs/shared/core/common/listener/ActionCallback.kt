/* Stand-in for the maker's in-house library: a no-argument action handed between screens and helpers. */
package shared.core.common.listener

interface ActionCallback {
    fun onAction()
}
