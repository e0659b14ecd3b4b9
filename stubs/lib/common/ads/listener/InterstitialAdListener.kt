/* Stand-in for the maker's in-house library: what an interstitial load and show report. */
package lib.common.ads.listener

interface InterstitialAdListener {
    fun onLoaded() {}
    fun onShown() {}
    fun onDismissed() {}
    fun onClicked() {}
    fun onImpression() {}
    fun onError(errorCode: String, errorMessage: String) {}
}
