/*
 * Shows a list of bits with a mini player and a premium banner, acting as a passive view for a
 * presenter. Lifecycle events, list clicks, player controls and permission results are forwarded
 * to the presenter, which drives the screen back through the BitsView methods. Those methods act
 * on view references that initView stores, so initView has to run before them. Storage permissions
 * are asked for once, a second after the first resume, and again whenever the presenter calls
 * requestPermission.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.presentation

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.feature_bits_tracks.bits.BitEntity
import com.fendaro.SelfRap.feature_bits_tracks.bits.di.BitsDependencyFactory
import com.fendaro.SelfRap.feature_studio.studio.presentation.StudioActivity
import com.fendaro.SelfRap.shared_utils.hide
import com.fendaro.SelfRap.shared_utils.onProgressChanged
import com.fendaro.SelfRap.shared_utils.show
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BitsFragment : Fragment(R.layout.fragment_bits), BitsView {

    /**
     * Kept per fragment instance, so a recreated fragment asks for permissions again.
     */
    var hasWorked = false
    private var presenter: BitsPresenter? = null
    private lateinit var bitsAdapter: BitsAdapter
    private var bitsRecyclerView: RecyclerView? = null
    private var premiumBanner: LinearLayout? = null
    private var playerContainer: View? = null
    private var playerTitle: TextView? = null
    private var playerPlayPause: ImageButton? = null
    private var playerSeekBar: SeekBar? = null
    private var progressDialog: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new factory and presenter are built each time the view is created, replacing any
        // earlier presenter.
        val dependencies = BitsDependencyFactory()
        presenter = dependencies.provideBitsPresenter(this, requireContext().applicationContext)
        presenter?.onViewCreated()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
        // Ask for storage permissions once, a second after the first resume
        if(!hasWorked) {
            lifecycleScope.launch {
                delay(1000)
                requestPermissionLauncherDummy.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
            }
            hasWorked = true
        }
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    /**
     * Views are found through view?, so if this runs before the view exists every field stays
     * null. The BitsView calls then do nothing, except showListOfBits, which fails because
     * bitsAdapter is still uninitialized.
     */
    override fun initView() {
        premiumBanner = view?.findViewById(R.id.banner)
        premiumBanner?.setOnClickListener {
            presenter?.onClickPremiumBanner()
        }

        // Row clicks pass only the adapter position, so the presenter resolves the bit itself from
        // the list it last sent to showListOfBits.
        bitsAdapter = BitsAdapter(
            onClickPlay = { position ->
                presenter?.onClickPlay(position, requireActivity().applicationContext)
            },
            onClickPlayPause = {
                presenter?.onClickPlayPause()
            },
            onClickActionFree = { position ->
                presenter?.onClickBitFree(position, requireActivity())
            },
            onClickActionPremium = {
                presenter?.onClickBitPremium()
            }
        )
        bitsRecyclerView = view?.findViewById(R.id.samples_recycler)
        bitsRecyclerView?.layoutManager = LinearLayoutManager(context)
        bitsRecyclerView?.adapter = bitsAdapter

        playerContainer = view?.findViewById(R.id.mini_player)
        playerTitle = playerContainer?.findViewById(R.id.title)
        playerPlayPause = view?.findViewById(R.id.play_pause)
        playerPlayPause?.setOnClickListener {
            presenter?.onClickPlayPause()
        }
        playerSeekBar = view?.findViewById(R.id.sound_progress)
        // Only user drags are forwarded, so progress set by setPlayerProgress is not sent back to
        // the presenter as a seek.
        playerSeekBar?.onProgressChanged { value, fromUser ->
            if (fromUser) presenter?.onBitProgressChanged(value)
        }

        val dialogBuilder = AlertDialog.Builder(requireContext())
        val progressDialogView = layoutInflater.inflate(R.layout.dialog_progress_mix, null)
        dialogBuilder.setView(progressDialogView)
        progressDialog = dialogBuilder.create()
        // Not cancelable, so back presses and outside touches cannot close it, and only
        // hideProgressDialog does.
        progressDialog?.setCancelable(false)
    }

    override fun showListOfBits(listOfBits: List<BitEntity>) {
        // Assigning content replaces the whole list shown by the adapter.
        bitsAdapter.content = listOfBits
    }

    override fun showPremiumBanner() = premiumBanner?.show()

    override fun hidePremiumBanner() = premiumBanner?.hide()

    override fun showPlayer() = playerContainer?.show()

    override fun hidePlayer() = playerContainer?.hide()

    override fun setPlayerProgress(value: Int) {
        playerSeekBar?.progress = value
    }

    override fun setPlayerMaxValue(value: Int) {
        playerSeekBar?.max = value
    }

    override fun setPlayerTitle(value: String) {
        playerTitle?.text = value
    }

    override fun showPlayerPlayIcon() = playerPlayPause?.setImageResource(R.drawable.ic_mini_player_play)

    override fun showPlayerPauseIcon() = playerPlayPause?.setImageResource(R.drawable.ic_mini_player_pause)

    override fun goToStudioScreen() {
        val intent = Intent(context, StudioActivity::class.java)
        // SINGLE_TOP reuses StudioActivity if it is already on top of the stack rather than
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    override fun showProgressDialog() = progressDialog?.show()

    override fun hideProgressDialog() = progressDialog?.dismiss()

    /**
     * Registered as a property so registration happens while the fragment is being constructed, as
     * AndroidX requires before the fragment is started. The presenter hears only when no
     * permission was denied, so a result such as WRITE granted and READ denied returns early. An
     * empty map holds no false value, so it reaches the presenter.
     */
    val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results: Map<String, Boolean> ->
        if (results.containsValue(false)) return@registerForActivityResult
        presenter?.onPermissionResult(requireActivity())
    }
    override fun requestPermission() {
        // Asks for the same two permissions as the launch in onResume, but through the launcher
        // whose result reaches the presenter.
        requestPermissionLauncher.launch(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }
    // The result of this request is not acted on
    val requestPermissionLauncherDummy = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results: Map<String, Boolean> ->
        if (results.containsValue(false)) return@registerForActivityResult
    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 2
    }
}
