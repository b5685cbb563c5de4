/*
 * Immutable record of what a store reported for one item. Each store builds these from its product
 * data and passes the list to onQueryStoreItemsSuccessful; the price is kept as the text the store
 * supplied, not as a number.
 */
package com.nordanix.plugins.ainapppurchase;

import com.google.common.base.MoreObjects;

/**
 * A store item as the store describes it.
 */
public class ItemDescription {

    private final String _sku;

    private final String _name;

    private final String _description;

    private final InAppPurchaseType _type;

    private final String _price;

    public ItemDescription(String sku, String name, String description, InAppPurchaseType type, String price) {
        _sku = sku;
        _name = name;
        _description = description;
        _type = type;
        _price = price;
    }

    public String getDescription() {
        return _description;
    }

    public String getName() {
        return _name;
    }

    public String getPrice() {
        return _price;
    }

    public String getSku() {
        return _sku;
    }

    public InAppPurchaseType getType() {
        return _type;
    }

    @Override
    public String toString() {
        // Null fields are left out of the text, so an item with only sku a and price 1 prints as
        // ItemDescription{sku=a, price=1}.
        return MoreObjects.toStringHelper(getClass()).add("sku", _sku).add("name", _name)
                .add("description", _description).add("type", _type).add("price", _price)
                .omitNullValues().toString();
    }
}
