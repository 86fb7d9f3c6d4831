/*
 * Holds a single public version number and no behavior.
 */
package com.dornelor.weather.entry;

public class Default {

    public int version;
}
