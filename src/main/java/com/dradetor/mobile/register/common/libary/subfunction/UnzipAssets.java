/*
 * Extracts a zip archive stored in the app's assets into a directory on disk, entry by entry.
 * unZip streams the archive with ZipInputStream. For each file entry it first calls
 * ensureZipPathSafety to check that the resolved path lies under the target directory, then writes
 * the file. overWrite decides whether existing files and directories are replaced or skipped.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {

    public static void unZip(Context context, String zipInAssets, String targetDirectory, boolean overWrite) throws IOException {
        // One 1 MiB buffer is reused for every file entry.
        byte[] b = new byte[1024 * 1024];
        File targetFile = new File(targetDirectory);

        if (!targetFile.exists())
            targetFile.mkdirs();

        InputStream inputStream = context.getAssets().open(zipInAssets);

        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInputStream.getNextEntry();

        while (zipEntry != null) {
            if (zipEntry.isDirectory()) {

                File f = new File(targetDirectory + File.separator + zipEntry.getName());
                if (overWrite || !f.exists()) {
                    // mkdir creates only the last path level; file entries below it call mkdirs on
                    // their own parent anyway.
                    f.mkdir();
                }
            } else {
                File f = new File(targetDirectory + File.separator + zipEntry.getName());
                try {
                    // A path that resolves outside targetDirectory stops the whole extraction: the
                    // method returns, and later entries are not written.
                    ensureZipPathSafety(f, targetDirectory);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // With overWrite false, an existing file is left unchanged, and getNextEntry skips
                // over the unread bytes of this entry.
                if (overWrite || !f.exists()) {
                    f.getParentFile().mkdirs();
                    f.createNewFile();

                    FileOutputStream fileOutputStream = new FileOutputStream(f);

                    int i = 0;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((i = zipInputStream.read(b)) > 0)

                        fileOutputStream.write(b, 0, i);

                    fileOutputStream.close();
                }
            }
            zipEntry = zipInputStream.getNextEntry();
        }
        zipInputStream.close();
    }

    public static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {

        // Both paths are made canonical so that .. segments and symbolic links are resolved before
        // comparing. For example, target /data/x with entry ../y gives /data/y, which fails the
        // prefix test.
        String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        String outputFilePath = outputFile.getCanonicalPath();

        // The separator keeps sibling directories sharing the prefix from passing
        if (!outputFilePath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", outputFilePath));
        }
    }
}
