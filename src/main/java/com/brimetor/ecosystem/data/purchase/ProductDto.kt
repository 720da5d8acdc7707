/*
 * Holds a product's display name and its price, kept as the library's string.
 */
package com.brimetor.ecosystem.data.purchase

data class ProductDto(val name: String, val price: String)
