/* Stand-in for the maker's in-house library: what a banner load reports; a screen overrides what it needs. */
package toolkit.core.ads.listener

interface AdListener {
    fun onLoaded() {}
    fun onShown() {}
    fun onClicked() {}
    fun onError(errorCode: String, errorMessage: String) {}
    /** The network had no ad to give. */
    fun onFailure() {}
}
