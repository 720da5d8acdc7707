/*
 * Shows a list of Track items in a RecyclerView and reports taps on each row's play/pause button,
 * options button and title to the caller as the row's position. Assigning listOfTracks redraws
 * every row, so the caller changes playback state by assigning an updated list. Each row shows the
 * name, the time, a preview image loaded from a local path, and a play or pause icon chosen from
 * the track's isPlaying flag.
 */
package com.fendaro.SelfRap.feature_bits_tracks.tracks.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.shared_data.pojo.Track

class TracksAdapter(
    private val onClickPlayPause: (Int) -> Unit,
    private val onClickOptions: (Int) -> Unit,
    private val onTitleClick: (Int) -> Unit
) : RecyclerView.Adapter<TracksAdapter.ViewHolder>() {

    /**
     * Only assigning a list triggers the redraw; changing the current list in place does not
     * refresh any rows.
     */
    var listOfTracks: ArrayList<Track> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_track, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(listOfTracks[position])

        // The position is captured when the row is bound, and every row is rebound after each
        // assignment, so it matches an index in listOfTracks.
        holder.playPause.setOnClickListener {
            onClickPlayPause(position)
        }

        holder.option.setOnClickListener {
            onClickOptions(position)
        }

        holder.title.setOnClickListener {
            onTitleClick(position)
        }
    }

    override fun getItemCount(): Int = listOfTracks.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.preview)
        val title: TextView = view.findViewById(R.id.title)
        val playPause: ImageButton = view.findViewById(R.id.play_pause)
        private val time: TextView = view.findViewById(R.id.time_track)
        val option: ImageButton = view.findViewById(R.id.other_button)

        fun bind(track: Track) {
            title.text = track.name
            time.text = track.time
            Glide.with(itemView)
                .load("file://" + track.trackPreviewPath)
                .error(R.drawable.cover_bg)
                .placeholder(R.drawable.cover_bg)
                .into(image)

            if (track.isPlaying) {
                playPause.setImageResource(R.drawable.ic_pause)
            } else {
                playPause.setImageResource(R.drawable.ic_play)
            }
        }
    }
}
