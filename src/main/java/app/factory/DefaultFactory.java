/*
 * Overrides createProduct to return a new DefaultProduct on each call; everything else comes from
 * ThrowableSuppressor.
 */
package app.factory;

import app.products.Product;

import app.products.defaults.DefaultProduct;

import app.suppress.ThrowableSuppressor;

public class DefaultFactory extends ThrowableSuppressor {

    @Override
    public Product createProduct() {
        return new DefaultProduct();
    }

}
