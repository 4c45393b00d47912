package com.lanlador.animbackgroundchanger.utills;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.List;

/**
 * Unzips a frame or font archive; the key opens it when it is encrypted.
 */
public class ZipExtractor {

    public List<FileHeader> extractZip(File zipFile, String destDir, String key) throws Exception {
        ZipFile zip = new ZipFile(zipFile);
        if (zip.isEncrypted()) {
            // The key is only read for encrypted archives; for a plain archive it may be null.
            zip.setPassword(key.toCharArray());
        }
        zip.extractAll(destDir);
        // Headers for every entry in the archive.
        return zip.getFileHeaders();
    }
}
