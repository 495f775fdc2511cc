/*
 * Declares no members. A class implementing it only gains the MarkerInterface type.
 */
package com.norvizo.watchfield.util;

public interface MarkerInterface {
}
