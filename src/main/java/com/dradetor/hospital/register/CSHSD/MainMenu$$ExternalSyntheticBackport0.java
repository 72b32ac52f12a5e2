/*
 * Declares an empty final class; it holds no fields or methods.
 */
package com.dradetor.hospital.register.CSHSD;

public final class MainMenu$$ExternalSyntheticBackport0 {
}
