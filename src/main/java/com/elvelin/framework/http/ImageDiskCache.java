/*
 * Two-level cache for Volley's ImageLoader: an in-memory LruCache backed by files in the app's
 * external cache directory. putBitmap writes to both levels. A memory miss reads the file whose
 * path is the cache directory plus the path and query of the URL found in the key. A disk hit is
 * returned without being put back into memory, so the next miss reads it from disk again.
 */
package com.elvelin.framework.http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.elvelin.framework.util.BitmapUtils;
import com.elvelin.vip.MaisidiApplication;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class ImageDiskCache implements ImageLoader.ImageCache {

    // Holds up to 20 bitmaps; the disk copy serves the ones it drops.
    private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(20);

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        // 内存未命中时从磁盘缓存读取
        return bitmap == null ? loadFromDisk(url, bitmap) : bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        saveToDisk(url, bitmap);
    }

    private Bitmap loadFromDisk(String url, Bitmap model) {
        if(!TextUtils.isEmpty(url) && url.contains("http")){
            try {
                url = url.substring(url.indexOf("http"));
                URL mUrl = new URL(url);
                File dir = MaisidiApplication.getInstance().getExternalCacheDir();
                dir.mkdirs();
                String filepath = dir.getPath()+mUrl.getFile();
                File targetFile = new File(filepath);
                // Paths that resolve outside the cache directory, for example through "..", are
                // neither read nor written.
                if (!isInsideDir(dir, targetFile)) {
                    return model;
                }
                File targetDir = new File(targetFile.getParent());
                targetDir.mkdirs();
                if(targetFile.exists()) {
                    byte[] datas = FileUtils.readFileToByteArray(targetFile);
                    model = BitmapUtils.bytesToBitmap(datas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            model = null;
        }
        return model;
    }

    private void saveToDisk(String url, Bitmap model) {
        if(!TextUtils.isEmpty(url) && url.contains("http") && model!=null){
            try {
                url = url.substring(url.indexOf("http"));
                URL mUrl = new URL(url);
                File dir = MaisidiApplication.getInstance().getExternalCacheDir();
                dir.mkdirs();
                String filepath = dir.getPath()+mUrl.getFile();
                File targetFile = new File(filepath);
                if (!isInsideDir(dir, targetFile)) {
                    return;
                }
                File targetDir = new File(targetFile.getParent());
                targetDir.mkdirs();
                FileUtils.writeByteArrayToFile(targetFile, BitmapUtils.bitmapToBytes(model));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator keeps a sibling directory such as "cache2" from passing as inside
        // "cache".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
