/*
 * Turns Sample records into list rows: a free title, the free samples, then a premium title and
 * the premium samples. One pass splits samples by paidLevel, keeping input order within each
 * group.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits

import android.content.Context

import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_INACTIVE
import com.fendaro.SelfRap.feature_bits_tracks.bits.utils.VIEW_TYPE_ITEM_TITLE
import com.fendaro.SelfRap.shared_data.pojo.Sample

class BitsMapper(private val context: Context){
    fun getListOfBits(inputBits : List<Sample>) : List<BitEntity> {
        var freeBits = mutableListOf<Sample>()
        var premiumBits = mutableListOf<Sample>()

        for (item in inputBits) {
            // Only an exact, case-sensitive "free" counts as free; any other value, such as "Free"
            // or null, goes to premium.
            if (item.paidLevel == "free") freeBits.add(item) else premiumBits.add(item)
        }

        val items = mutableListOf<BitEntity>()

        // The free title is always added, so an empty input still yields one title row.
        items.add(BitEntity(viewType = VIEW_TYPE_ITEM_TITLE, title = context.getString(R.string.free_header), free = true))

        // Each cast throws if that Sample field is null.
        for (item in freeBits) items.add(BitEntity(viewType = VIEW_TYPE_ITEM_INACTIVE, title = item.name as String, free = true, imageResourceId = item.pic, path = item.filePath as String,
            fileMp3 = item.fileMp3 as String, id = item.id as String, type = item.type as String))

        // The premium title is added only when a premium sample exists; for example, three free
        // samples give four rows.
        if (!premiumBits.isEmpty()) items.add(BitEntity(viewType = VIEW_TYPE_ITEM_TITLE, title = context.getString(R.string.premium_header), free = false))
        for (item in premiumBits) items.add(BitEntity(viewType = VIEW_TYPE_ITEM_INACTIVE, title = item.name as String, free = false, imageResourceId = item.pic, path = item.filePath as String,
            fileMp3 = item.fileMp3 as String, id = item.id as String, type = item.type as String))

        return items
    }
}
