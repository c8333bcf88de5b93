/*
 * File helpers that report failure as false instead of throwing.
 */
package cn.org.bjca.ocr.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory exists or mkdirs creates it with its parents; false if a plain
        // file is in the way or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Writes data to the file at path, replacing it; false when it can't be written. */
    public static boolean writeFile(byte[] data, String path) {
        // Null data returns false before the file is opened, so an existing file is left
        // untouched.
        if (data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
