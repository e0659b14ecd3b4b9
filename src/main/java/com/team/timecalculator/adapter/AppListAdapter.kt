/*
 * RecyclerView adapter that only appends AppEntry items and binds each one to a recycled row. The
 * init block creates the view helper, inflater, its own image loader and the language string
 * before any holder exists. Each holder's constructor then uses the adapter's viewUtil to style
 * its title and subtitle once. The language is read once, at construction, so a later language
 * change is not reflected in an existing adapter.
 */
package com.team.timecalculator.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alampata.common.lib.GlideImageLoader
import com.team.timecalculator.R
import com.team.timecalculator.config.AppEntry
import com.team.timecalculator.config.Translation
import lib.common.base.app.BaseApplication
import core.lib.ui.util.MarketLauncher
import lib.core.common.ui.ViewTools

/**
 * Lists AppEntry rows with icon, localized name and description; tapping a row hands the entry's
 * package name to MarketLauncher.
 */
class AppListAdapter(activity: AppCompatActivity) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    private val items: ArrayList<AppEntry> = ArrayList<AppEntry>()
    private val activity: AppCompatActivity
    private val imageLoader: GlideImageLoader
    private val inflater: LayoutInflater
    private val language: String
    private val marketLauncher: MarketLauncher
    private val viewUtil: ViewTools

    /**
     * Only the new range is announced. For example, with 5 items and a list of 3, the list grows
     * to 8 and rows 5 to 7 are reported as inserted.
     */
    fun addItems(list: List<AppEntry>) {
        items.addAll(list!!)
        notifyItemRangeInserted(items.size - list.size, list.size)
    }

    /**
     * The id is the position itself, so an item's id changes whenever items shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val item: AppEntry = items!![position]!!
        // Clearing the drawable first stops a recycled row from showing the previous entry's icon
        // while the new one loads.
        holder.getBanner().setImageDrawable(null as Drawable?)
        imageLoader.loadImage(holder.getBanner(), item!!.icon)
        // The text is asserted non-null, so an entry that has no text for the adapter's language
        // throws NullPointerException at bind time.
        val textHolder: Translation = item!!.getText(language)!!
        holder.getTitle().setText(textHolder?.name)
        holder.getSubtitle().setText(textHolder?.desc)
        // The listener captures this bound item. A null packageName is passed on as an empty
        // string.
        holder.getRootView().setOnClickListener((object: View.OnClickListener {
            override fun onClick(v: View) {
                marketLauncher.open(v.context, item!!.packageName ?: "")
            }
        })as View.OnClickListener)
        // The badge shows only when tag is exactly true. False or null passes resource 0, which
        // clears any badge left by a recycled row.
        holder.getTagImage().setImageResource(if (item!!.tag == true) R.drawable.v_new_1 else 0)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): AppViewHolder {
        val itemLayout: View =
            viewUtil!!.inflate(inflater!!, R.layout.l_item_4 as Int, parent)
        return AppViewHolder(itemLayout!!)
    }

    inner class AppViewHolder : RecyclerView.ViewHolder {
        private val itemView: View
        private val banner: ImageView
        private val tagImage: ImageView
        private val title: TextView
        private val subtitle: TextView

        fun getBanner(): ImageView {
            return banner!!
        }

        fun getTagImage(): ImageView {
            return tagImage!!
        }

        fun getTitle(): TextView {
            return title!!
        }

        fun getSubtitle(): TextView {
            return subtitle!!
        }

        fun getRootView(): View {
            return itemView!!
        }

        constructor(itemView: View) : super(itemView) {
            this.itemView = itemView
            banner = (itemView!!.findViewById(R.id.x_banner) as ImageView)
            tagImage = (itemView!!.findViewById(R.id.x_tag) as ImageView)
            title = (itemView!!.findViewById(R.id.x_txt_1) as TextView)
            subtitle = (itemView!!.findViewById(R.id.x_txt_2) as TextView)
            // Styling runs once per holder, not on every bind, so onBindViewHolder sets only
            // content.
            viewUtil!!.styleTitle(title)
            viewUtil!!.setTextSizeLevel(
                title, 2 as Int
            )
            viewUtil!!.setTextColor(
                title, R.color.c_text_1 as Int
            )
            viewUtil!!.setTextSizeLevel(
                subtitle, 2 as Int
            )
            viewUtil!!.setTextColor(
                subtitle, R.color.c_grey_1 as Int
            )
        }
    }

    /**
     * The vals declared above without initializers are assigned here. The language is taken from
     * the BaseApplication instance once and asserted non-null.
     */
    init {
        viewUtil = ViewTools()
        marketLauncher = MarketLauncher()
        this.activity = activity!!
        this.imageLoader = GlideImageLoader(
            activity!!, 0 as Int
        )
        inflater = viewUtil!!.getInflater(activity!!)!!
        language = BaseApplication.getInstance().getLanguage()!!
    }
}
