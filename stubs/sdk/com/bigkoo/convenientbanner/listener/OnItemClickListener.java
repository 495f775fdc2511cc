package com.bigkoo.convenientbanner.listener;

/**
 * Replacement for the ConvenientBanner library's page click listener.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
