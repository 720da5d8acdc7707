package com.fendaro.SelfRap.shared_data

import android.net.Uri

/**
 * One source of a mix: the audio file at [uri], or silence when it is null.
 */
data class Input(val uri: Uri?)
