/*
 * Declares an empty class with no fields or methods in this package.
 */
package com.braribex.util.gson;

public class VenueDeserializer {

}
