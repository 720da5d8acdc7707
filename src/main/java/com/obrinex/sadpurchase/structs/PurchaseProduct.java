/*
 * Mutable product description built field by field through setters. Only the name, type, price,
 * subscription group and subscription period can be read back. Every field except state is text.
 */
package com.obrinex.sadpurchase.structs;

public class PurchaseProduct {
    /**
     * AVAILABLE is the only state defined, and a new product's state stays null until setState is
     * called.
     */
    public enum State {AVAILABLE}

    private String id;
    private State state;
    private String key;
    private String name;
    private String title;
    private String description;
    private String type;
    /**
     * Price is kept as text, so this class does no arithmetic and no currency parsing.
     */
    private String price;
    private String discount;
    private String subscriptionGroup;
    /**
     * Period text in whatever form the setter was given; this class does not parse it.
     */
    private String subscriptionPeriod;
    private String trialSubscriptionPeriod;

    public void setId(String id) {
        this.id = id;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSubscriptionGroup() {
        return subscriptionGroup;
    }

    public void setSubscriptionGroup(String subscriptionGroup) {
        this.subscriptionGroup = subscriptionGroup;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public void setTrialSubscriptionPeriod(String trialSubscriptionPeriod) {
        this.trialSubscriptionPeriod = trialSubscriptionPeriod;
    }
}
