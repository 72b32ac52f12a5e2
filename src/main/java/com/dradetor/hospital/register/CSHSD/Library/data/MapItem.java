package com.dradetor.hospital.register.CSHSD.Library.data;

/**
 * Element of AppMemoItem.map. No field of it is read.
 */
public class MapItem {
}
