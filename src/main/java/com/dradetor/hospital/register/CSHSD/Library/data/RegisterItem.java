package com.dradetor.hospital.register.CSHSD.Library.data;

/**
 * Element of the register list (Constant.DownloadImageHelper, GetRegister). No field of it is read.
 */
public class RegisterItem {
}
