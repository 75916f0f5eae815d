/*
 * Lists size names as buttons, theming the one equal to selectedSize as chosen and the rest with
 * the reversed toggle theme. A tap only reports the size; the highlight moves only when the owner
 * calls updateSelectedSize, which rebinds all rows. setSizes replaces the list without a refresh.
 */
package store.dpos.com.v2.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import store.dpos.com.R
import store.dpos.com.v2.util.CurrentLocationMgr

/** The pizza sizes of the half-and-half screen; the selected one wears the button theme. */
class HalfHalfSizeAdapter(private var sizeList: List<String>,
                          private var selectedSize: String?,
                          private val listener: OnSizeClickListener) : RecyclerView.Adapter<HalfHalfSizeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_half_half_option, parent, false) as Button)

    override fun getItemCount() = sizeList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val size = sizeList[position]
        holder.button.text = size
        if (size == selectedSize) CurrentLocationMgr.setButtonTheme(holder.button)
        else CurrentLocationMgr.setToggleButtonThemeReversed(holder.button)
        holder.button.setOnClickListener { listener.onSizeClicked(size) }
    }

    fun updateSelectedSize(size: String) {
        selectedSize = size
        notifyDataSetChanged()
    }

    fun setSizes(sizes: List<String>) {
        sizeList = sizes
    }

    /**
     * Shared with HalfHalfItemOptionAdapter; the inflated layout's root must be a Button or the
     * cast in onCreateViewHolder throws.
     */
    class ViewHolder(val button: Button) : RecyclerView.ViewHolder(button)

    interface OnSizeClickListener {
        fun onSizeClicked(size: String)
    }
}
