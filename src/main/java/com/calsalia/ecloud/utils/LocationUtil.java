/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.calsalia.ecloud.utils;

public class LocationUtil {
}
