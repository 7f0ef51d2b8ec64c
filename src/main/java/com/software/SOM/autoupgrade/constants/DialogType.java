/*
 * Three dialog kinds, listed as enum constants with no further data.
 */
package com.software.SOM.autoupgrade.constants;

public enum DialogType {
    INSTITUCION, PASSWORD, PDA
}
