// Stand-in for Google Play in-app billing's Purchase; the stand-in's purchase flow never makes one.
package com.braribex.util.vending;

/**
 * Has none of the real Purchase's fields or getters, such as getSku.
 */
public class Purchase {
}
