package com.dradetor.hospital.register.CSHSD.Library.data;

/**
 * Element of AppMemoItem.teamlist. No field of it is read.
 */
public class TeamItem {
}
