package com.amap.api.services.core;

/**
 * Stand-in for AMap's "try this city" search hint. The stand-in searches never suggest a city.
 */
public class SuggestionCity {
}
