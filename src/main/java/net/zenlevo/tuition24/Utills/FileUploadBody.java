/*
 * Wraps a file as a tus upload, giving it the file's size, an open input stream, a resume
 * fingerprint and the file name as metadata.
 */
package net.zenlevo.tuition24.Utills;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import io.tus.java.client.TusUpload;

public class FileUploadBody extends TusUpload {
    public String cacheKey="";

    public FileUploadBody(File file, int roomID) throws FileNotFoundException {
        super();

        this.setSize( file.length());
        this.setInputStream(new FileInputStream( file));

        // The key is the room id followed by the byte length; for example, room 42 with a
        // 1024-byte file gives "42-1024", so two files of equal length in one room share a
        // fingerprint.
        cacheKey  = String.format( "%s-%d",roomID,file.length());
        this.setFingerprint( cacheKey);
        HashMap hash = new HashMap();
        hash.put("filename", file.getName());
        setMetadata(hash);
    }
}
