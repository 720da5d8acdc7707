/*
 * View-type codes separating title rows from active and inactive item rows.
 */
package com.fendaro.SelfRap.feature_bits_tracks.bits.utils

const val VIEW_TYPE_ITEM_ACTIVE = 1
const val VIEW_TYPE_ITEM_INACTIVE = 2
const val VIEW_TYPE_ITEM_TITLE = 0
