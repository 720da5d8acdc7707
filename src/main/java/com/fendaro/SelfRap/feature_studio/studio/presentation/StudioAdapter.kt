/*
 * Shows one row per Record with mute, record and delete controls, and reports clicks through three
 * callbacks keyed by adapter position. Each bind derives the row's whole state from its record.
 * Without an amplitude bitmap only recording is possible; once a bitmap exists, recording is
 * locked and mute becomes usable.
 */
package com.fendaro.SelfRap.feature_studio.studio.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.show

class StudioAdapter(
    private val onClickMute: (Int, Boolean) -> Unit,
    private val onClickRecord: (Int, Boolean) -> Unit,
    private val onClickCross: (Int) -> Unit,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any assignment, even of the same list, triggers a full notifyDataSetChanged. Changes made to
     * records inside the list are not observed.
     */
    var content: List<Record> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mute: CheckBox = itemView.findViewById(R.id.mute)
        val recordView: CheckBox = itemView.findViewById(R.id.record)
        val cross: ImageButton = itemView.findViewById(R.id.cross)
        private val muteView: LinearLayout = itemView.findViewById(R.id.mute_view)
        private val tooltips: TextView = itemView.findViewById(R.id.tooltips)
        private val horizontalLine: View = itemView.findViewById(R.id.wave_line)
        private val amplitude: ImageView = itemView.findViewById(R.id.amplitude)

        fun bind(record: Record) {
            // The two branches mirror each other: one of mute and record is enabled, and the other
            // is dimmed to 0.3 alpha. The image is cleared explicitly because a recycled holder
            // may still show a previous row's bitmap.
            if (record.amplitude == null) {
                mute.isEnabled = false
                mute.alpha = 0.3f

                recordView.isEnabled = true
                recordView.alpha = 1f

                tooltips.show()
                horizontalLine.show()

                amplitude.setImageBitmap(null)
            } else {
                amplitude.setImageBitmap(record.amplitude)

                mute.isEnabled = true
                mute.alpha = 1f

                recordView.isEnabled = false
                recordView.alpha = 0.3f

                tooltips.hide()
                horizontalLine.hide()
            }

            // Checked states are reapplied on every bind, so a recycled row never keeps another
            // record's toggles.
            if (record.isMuteActive()) {
                mute.isChecked = true
                muteView.show()
            } else {
                mute.isChecked = false
                muteView.hide()
            }

            recordView.isChecked = record.isRecordActive()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return RecordViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_studio_record, parent, false)
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recordViewHolder = (holder as RecordViewHolder)

        recordViewHolder.bind(content[position])

        // Listeners are replaced on each bind and capture the position at bind time. A CheckBox
        // toggles itself before its click listener runs, so isChecked already holds the new state.
        recordViewHolder.mute.setOnClickListener {
            onClickMute.invoke(position, recordViewHolder.mute.isChecked)

        }

        recordViewHolder.recordView.setOnClickListener {
            onClickRecord.invoke(position, recordViewHolder.recordView.isChecked)
        }

        recordViewHolder.cross.setOnClickListener {
            onClickCross.invoke(position)
        }
    }

    override fun getItemCount() = content.size
}
