/*
 * Renders a list of BitEntity rows in a RecyclerView, picking a title, active or inactive layout
 * from each entity's viewType. Assigning content replaces the whole list and redraws every row.
 * Row clicks go to the four constructor lambdas, which receive only the row index. Active rows
 * report play/pause, inactive rows report play, and both report the free and premium actions. Each
 * holder's bind fills text, loads the image with Glide, and switches the new label and the
 * free/premium actions on or off.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_ACTIVE
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_INACTIVE
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_TITLE
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.invisible
import com.fendaro.SelfRap.shared_utils.show

/**
 * Each callback gets only the index into content, so the caller must read the entity from the same
 * list it assigned.
 */
class BitsAdapter(
    private val onClickPlay: (Int) -> Unit,
    private val onClickPlayPause: (Int) -> Unit,
    private val onClickActionFree: (Int) -> Unit,
    private val onClickActionPremium: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * There is no diffing, so assigning even an identical list rebinds every visible row.
     */
    var content: List<BitEntity> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // The layout comes straight from the entity, so each BitEntity must carry one of the
        // view-type constants handled below.
        return content[position].viewType
    }

    override fun getItemCount() = content.size

    // View types: 0 = title, 1 = active bit, 2 = inactive bit; any other type uses the active layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent and attachToRoot false keeps the parent's layout params and
        // leaves attaching the view to RecyclerView.
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {

            VIEW_TYPE_ITEM_ACTIVE -> {
                ActiveViewHolder(
                    inflater.inflate(R.layout.item_bit_active, parent, false)
                )
            }

            VIEW_TYPE_ITEM_INACTIVE -> {
                InactiveViewHolder(
                    inflater.inflate(R.layout.item_bit_inactive, parent, false)
                )
            }

            VIEW_TYPE_ITEM_TITLE -> {
                TitleViewHolder(
                    inflater.inflate(R.layout.item_bit_title, parent, false)
                )
            }

            else -> {
                // An unrecognised type still yields a working row by reusing the active layout.
                ActiveViewHolder(
                    inflater.inflate(R.layout.item_bit_active, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This switches on the holder's type, which matches content[position].viewType because
        // onCreateViewHolder built the holder from that value.
        when (holder.itemViewType) {

            VIEW_TYPE_ITEM_ACTIVE -> {
                (holder as ActiveViewHolder).let { viewHolder ->
                    viewHolder.playPause.setOnClickListener {
                        // Each lambda captures the position from this bind call, and listeners are
                        // set again on every bind because holders are recycled between rows.
                        onClickPlayPause(position)
                    }
                    viewHolder.actionFree.setOnClickListener{
                        onClickActionFree(position)
                    }
                    viewHolder.actionPremium.setOnClickListener{
                        onClickActionPremium(position)
                    }
                    // Listeners are wired before bind, so the row is clickable as soon as its data
                    // is shown.
                    viewHolder.bind(content[position])
                }
            }

            VIEW_TYPE_ITEM_INACTIVE -> {
                (holder as InactiveViewHolder).let { viewHolder ->
                    viewHolder.play.setOnClickListener {
                        // Inactive rows have a single play button, so they call onClickPlay rather
                        // than onClickPlayPause.
                        onClickPlay(position)
                    }
                    viewHolder.actionFree.setOnClickListener{
                        onClickActionFree(position)
                    }
                    viewHolder.actionPremium.setOnClickListener{
                        onClickActionPremium(position)
                    }
                    viewHolder.bind(content[position])
                }
            }

            // Title rows get no click listeners, only text and colour.
            VIEW_TYPE_ITEM_TITLE -> {
                (holder as TitleViewHolder).bind(content[position])
            }
        }
    }

    /**
     * Title row, colored by whether the bits are free or premium
     */
    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val title: TextView = itemView.findViewById(R.id.title)

        fun bind(bit: BitEntity) {
            title.text = bit.title
            // The colour follows bit.free: for example, a title entity with free = true gets
            // freeBitsText, otherwise premiumBitsText.
            title.setTextColor(
                if (bit.free)
                    itemView.resources.getColor(R.color.freeBitsText)
                else
                    itemView.resources.getColor(R.color.premiumBitsText)
            )
        }
    }


    /**
     * Bits for current time which are activated
     */
    class ActiveViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val time: TextView = view.findViewById(R.id.time)
        private val bitName: TextView = view.findViewById(R.id.bit_name)
        private val bitImage: ImageView = view.findViewById(R.id.background)
        private val labelNew: ImageView = view.findViewById(R.id.bit_new)

        val playPause: ImageButton = view.findViewById(R.id.play_pause)
        val actionFree: TextView = view.findViewById(R.id.action_free)
        val actionPremium: TextView = view.findViewById(R.id.action_premium)

        fun bind(bit: BitEntity) {
            bitName.text = bit.title
            time.text = bit.time

            // A new load into the same ImageView replaces the earlier request, so a recycled row
            // does not keep the previous bit's image.
            Glide.with(itemView).load(bit.imageResourceId).into(bitImage)

            // Both branches set the label explicitly, because a recycled holder would otherwise
            // keep the last row's visibility.
            if (bit.newLabelVisible) labelNew.show()
            else labelNew.hide()

            // The branches exclude each other, so a row shows either the free action or the
            // premium action, never both.
            if (bit.free){
                actionFree.show()
                actionPremium.hide()}
            else {
                actionFree.invisible()
                actionPremium.show()}
        }
    }

    /**
     * Bits for current time which are not activated
     */
    class InactiveViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val bitName: TextView = view.findViewById(R.id.bit_name)
        private val bitImage: ImageView = view.findViewById(R.id.background)
        private val labelNew: ImageView = view.findViewById(R.id.bit_new)

        val play: ImageButton = view.findViewById(R.id.play)
        val actionFree: TextView = view.findViewById(R.id.action_free)
        val actionPremium: TextView = view.findViewById(R.id.action_premium)

        /**
         * This matches ActiveViewHolder.bind except that the layout has no time field to fill.
         */
        fun bind(bit: BitEntity) {
            bitName.text = bit.title

            Glide.with(itemView).load(bit.imageResourceId).into(bitImage)

            if (bit.newLabelVisible) labelNew.show()
            else labelNew.hide()

            // As for active rows, only one of the two actions is shown, chosen by bit.free.
            if (bit.free) {
                actionFree.show()
                actionPremium.hide()
            }
            else {
                actionFree.invisible()
                actionPremium.show()
            }
        }
    }

}
