/*
 * Maps purchase library products to ProductDto by copying the name and price and keeping the
 * source order. An empty source gives an empty mutable list.
 */
package com.brimetor.ecosystem.data.purchase

import com.obrinex.sadpurchase.structs.PurchaseProduct

class ProductConverter {
    fun toProductDto(product: PurchaseProduct) = ProductDto(product.name, product.price)
    fun toProductsListDto(source: List<PurchaseProduct>) = mutableListOf<ProductDto>().apply {
        source.forEach { product ->
            add(toProductDto(product))
        }
    }
}
