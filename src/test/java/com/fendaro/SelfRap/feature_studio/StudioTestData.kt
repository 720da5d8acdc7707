package com.fendaro.SelfRap.feature_studio

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.brimetor.ecosystem.di.EcosystemDependencyFactory
import com.fendaro.SelfRap.App
import com.fendaro.SelfRap.R
import com.fendaro.SelfRap.shared_data.manager.Manager
import com.fendaro.SelfRap.shared_data.pojo.Genre
import com.fendaro.SelfRap.shared_data.pojo.Record
import com.fendaro.SelfRap.shared_data.pojo.Sample
import com.fendaro.SelfRap.shared_data.pojo.Track
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID
import testhelper.TestHelper.idleUntil

/** Test data of the studio, mix and save tests: a bundled beat copied as a WAV file, stored tracks, a purchase. */
fun manager(): Manager = App.getManager(RuntimeEnvironment.getApplication())!!

fun wavCopy(name: String): String {
    val app = RuntimeEnvironment.getApplication()
    val file = File(app.cacheDir, name)
    // The same name overwrites the earlier copy, so every stored track shares one "beat.wav" file.
    app.resources.openRawResource(R.raw.drop_it).use { input -> file.outputStream().use { input.copyTo(it) } }
    return file.path
}

/** Stores a track on a 2.5 s beat with takes at the given paths ("" = a take not yet recorded) and opens it. */
fun storeTrack(vararg takePaths: String): Track {
    // Each take gets a fresh random id. Takes are created in the order of the paths.
    val track = Track(UUID.randomUUID().toString(), "TRACK", takePaths.map { Record(UUID.randomUUID().toString(), it) }.toMutableList())
    track.bitPath = wavCopy("beat.wav")
    manager().addTrack(track)
    // The studio opens the track whose id is set here.
    manager().trackId = track.id
    return track
}

/** A purchase set (or taken back) on the billing stand-in by the test, then restored as the app does. */
fun paid(paid: Boolean) {
    BillingClient.setTestPurchases(
        if (paid) listOf(Purchase("1msubso", BillingClient.SkuType.SUBS, System.currentTimeMillis())) else emptyList())
    val ecosystem = EcosystemDependencyFactory.provideEcosystemRepository(RuntimeEnvironment.getApplication())
    // initPurchaseManager takes an activity, so a bare one is built for it.
    ecosystem.initPurchaseManager(Robolectric.buildActivity(Activity::class.java).setup().get())
    // Restoring is not synchronous. Waiting until the state matches keeps the next steps from
    // seeing the old purchase.
    idleUntil { ecosystem.isProductPurchased() == paid }
}

/** A beat of the Trap genre with its cover; mp3 is a raw resource id (local) or a server path. */
fun sample(id: String, name: String, paid: String, mp3: String, type: String) =
    Sample(id, name, Genre("g$id", "Trap", 1, "trap"), mp3, paid)
        .apply { fileMp3 = mp3; pic = R.drawable.trap; this.type = type }
