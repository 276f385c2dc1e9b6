/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.raltarex.kursnaLista;

public final class SettingsFragment$$ExternalSyntheticBackport0 {}
