package com.dradetor.hospital.register.CSHSD.Library.Common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packing used by the FHC requests and replies and by the saved setup: gzip of the UTF-8
 * text, then Base64 on one line (replies are split on newlines).
 */
public class ZipUtils {

    /**
     * Returns Base64 (no line breaks) of the gzip of the UTF-8 text, or null if packing fails.
     */
    public static String gxzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes("UTF-8"));
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The reverse of gxzip. Returns null if the text is not Base64 of gzip data.
     */
    public static String gxunzip(String text) {
        try {
            return decompress(text);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unpacks a downloaded Base64 (line breaks allowed) gzip text into its UTF-8 text.
     */
    public static String decompress(String text) throws IOException {
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = gzip.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        gzip.close();
        return out.toString("UTF-8");
    }
}
