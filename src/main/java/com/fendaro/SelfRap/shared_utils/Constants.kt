/*
 * Shared string constants: a track-id key and a fragment tag.
 */
package com.fendaro.SelfRap.shared_utils

const val KEY_TRACK_ID = "KEY_TRACK_ID"
const val FRAGMENT_TAG_STUDIO_BITS = "FRAGMENT_TAG_STUDIO_BITS"
