/*
 * Immutable product entry given by name, key and type; PurchaseManager.setProductRequest passes a
 * list of these to the helper.
 */
package com.obrinex.sadpurchase.structs;

public class ProductRequest {
    private final String name;
    private final String key;
    private final String type;

    public ProductRequest(String name, String key, String type) {
        this.name = name;
        this.key = key;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }
}
