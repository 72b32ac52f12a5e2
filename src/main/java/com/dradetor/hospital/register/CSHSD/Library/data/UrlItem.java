package com.dradetor.hospital.register.CSHSD.Library.data;

/**
 * Element of the news lists of GetNewsInfo. No field of it is read.
 */
public class UrlItem {
}
