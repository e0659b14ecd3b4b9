/* Stand-in for the maker's in-house library: the page's banner slot and the banner shown in it. */
package toolkit.core.ads.base

import android.view.View
import android.view.ViewGroup
import com.facebook.ads.AdView
import lib.core.common.ui.ViewTools

class AdPresenter(adSlotView: View, private val tools: ViewTools) {

    private val slot = adSlotView as ViewGroup
    var adView: AdView? = null
        private set

    /** Hides the slot until a banner shows: view keeps its space meanwhile, expand fills the width. */
    fun setup(view: Boolean, expand: Boolean) {
        slot.visibility = if (view) View.INVISIBLE else View.GONE
        if (expand) tools.setLayoutSize(slot.layoutParams.height, ViewGroup.LayoutParams.MATCH_PARENT, slot)
    }

    fun container(): ViewGroup = slot

    fun setAd(ad: AdView?) {
        adView = ad
    }

    fun setVisible(visible: Boolean) {
        slot.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The network's banners don't refresh on their own, so a paused screen's banner has nothing to stop. */
    fun pause() {
    }

    fun destroy() {
        adView?.destroy()
        slot.removeAllViews()
        adView = null
    }
}
