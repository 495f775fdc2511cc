package com.bigkoo.convenientbanner.holder;

/**
 * Replacement for the ConvenientBanner library's holder factory: one new holder per page.
 */
public interface CBViewHolderCreator<Holder> {

    Holder createHolder();
}
