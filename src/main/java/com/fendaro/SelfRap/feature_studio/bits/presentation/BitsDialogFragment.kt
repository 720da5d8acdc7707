/*
 * Shows the bits list in a bottom sheet and forwards user actions to a BitsPresenter. The
 * presenter is built in onViewCreated from StudioDependencyFactory, with this fragment as its
 * view. The fragment relays onResume and onDestroyView to it, and the presenter calls back into
 * initView, showListOfBits and the progress methods. Adapter clicks pass the row position and the
 * host activity, which the presenter needs for downloads and resource copies.
 */
package com.fendaro.SelfRap.feature_studio.bits.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity
import com.fendaro.SelfRap.feature_bits_tracks.bits.presentation.BitsAdapter
import com.fendaro.SelfRap.feature_studio.di.StudioDependencyFactory
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.show

class BitsDialogFragment : BottomSheetDialogFragment(), BitsView {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_dialog_fragment, container, false)
    }

    private var progressBar: ProgressBar? = null
    private var bitsAdapter: BitsAdapter? = null

    private var presenter: BitsPresenter? = null

    /**
     * presenter.onViewCreated calls straight back into initView, which finds views through this
     * fragment's view; that view is set by now, so the lookups succeed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = StudioDependencyFactory()
        presenter = factory.provideBitsPresenter(this, requireActivity())
        presenter?.onViewCreated()
    }

    override fun onResume() {
        super.onResume()
        // Each resume makes the presenter rebuild the list and clear its pending-save flag.
        presenter?.onResume(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onDestroyView()
    }

    override fun initView() {
        progressBar = view?.findViewById(R.id.progress_download)

        // Play, play/pause and free actions reach the presenter with the clicked position, while
        // the premium action takes no position and only records an offer event.
        bitsAdapter = BitsAdapter(
            onClickPlay = { position ->
                presenter?.onClickPlay(position, requireActivity())
            },

            onClickPlayPause = { position ->
                presenter?.onClickPlayPause(position, requireActivity())
            },

            onClickActionFree = { position ->
                presenter?.onClickBitFree(position, requireActivity())
            },

            onClickActionPremium = {
                presenter?.onClickBitPremium()
            }
        )

        view?.findViewById<RecyclerView>(R.id.samples_recycler)?.also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = bitsAdapter
        }
    }

    override fun showListOfBits(listOfBits: List<BitEntity>) {
        // Replaces the adapter's whole content with the new list.
        bitsAdapter?.content = listOfBits
    }

    override fun showProgressBar() = progressBar?.show()

    override fun hideProgressBar() = progressBar?.hide()
}
