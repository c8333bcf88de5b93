/*
 * Measures and clears the app's storage: external files and cache when external storage is
 * mounted, internal files and cache, and an app_webview folder beside the files directory.
 * getCacheSize walks each tree with getFileSize and formats the byte total with a unit. clearCache
 * walks the same five roots with deleteFile.
 */
package com.elvelin.framework.util;

import android.os.Environment;
import android.text.TextUtils;

import com.elvelin.vip.MaisidiApplication;

import java.io.File;
import java.math.BigDecimal;

//缓存清理工具类
public class CacheManager {

    public static CacheManager instance;

    /**
     * The object built here is not stored in instance, so each call returns a new one unless
     * instance is assigned elsewhere.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            return new CacheManager();
        }

        return instance;
    }


    //获得缓存大小（包括：内部缓存，外部缓存，第三方权限缓存等）
    public String getCacheSize() {
        long cacheSize = 0;
        // Stays null for totals under 1024 bytes or when an exception is caught, which the check
        // after the try turns into 0.00K.
        String cacheSizeStr = null;
        try {
            //获取外部及内部缓存
            // a.内部存储/data/data/com.xxx.xxx/ app_name和cache下的内容（卸载应用自动清除） 得到的路径：data/user/0/com.xxx.xxx
            // b.内部存储/data/data/com.xxx.xxx/files下的内容（需要应用提供清楚操作）
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheSize += getFileSize(MaisidiApplication.getInstance().getExternalFilesDir(""));
                cacheSize += getFileSize(MaisidiApplication.getInstance().getExternalCacheDir());
            }
            cacheSize += getFileSize(MaisidiApplication.getInstance().getFilesDir());//a,b
            cacheSize += getFileSize(MaisidiApplication.getInstance().getCacheDir());//a

            //获取第三方webView缓存,app_webview，获得方法见getWebViewCacheDir方法说明
            cacheSize += getFileSize(getWebViewCacheDir());


            // Picks the largest unit the total reaches and rounds to two places half-up.
            // doubleValue drops trailing zeros, so 1572864 bytes gives 1572864 / 1048576.0 = 1.5
            // and the text 1.5M, not 1.50M.
            if (cacheSize >= (1024 * 1024 * 1024)) {//大于1G
                cacheSizeStr = new BigDecimal(cacheSize / (1024 * 1024 * 1024.0)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "G";
            } else if (cacheSize >= (1024 * 1024)) {//大于1M
                cacheSizeStr = new BigDecimal(cacheSize / (1024 * 1024.0)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "M";
            } else if (cacheSize >= 1024) {//大于1K
                cacheSizeStr = new BigDecimal(cacheSize / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "K";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(cacheSizeStr)) {
            cacheSizeStr = "0.00K";
        }
        return cacheSizeStr;
    }


    //获取文件大小
    public long getFileSize(File file) {

        long size = 0;
        // A null root or a missing path counts as 0; directories add their children recursively,
        // and anything that is neither a file nor a directory adds nothing.
        if (file != null && file.exists()) {

            //如果是文件夹，遍历所有文件大小
            if (file.isDirectory()) {
                for (File subFile : file.listFiles()) {
                    size += getFileSize(subFile);
                }
            } else {
                //如果file是文件，直接获取文件大小
                if (file.isFile()) {
                    size += file.length();
                }

            }
        }
        return size;
    }

    //清空缓存方法
    public boolean clearCache() {
        // The boolean from each file.delete() is not read, so only a thrown exception makes this
        // false.
        boolean flag = true;
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                deleteFile(MaisidiApplication.getInstance().getExternalFilesDir(""));
                deleteFile(MaisidiApplication.getInstance().getExternalCacheDir());
            }
            deleteFile(MaisidiApplication.getInstance().getFilesDir());
            deleteFile(MaisidiApplication.getInstance().getCacheDir());
            deleteFile(getWebViewCacheDir());
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }

        return flag;
    }


    //递归删除文件以及子文件（夹）
    public void deleteFile(File file) {
        // Deletes files only: directories are descended into but left in place, so the folder
        // structure remains after clearing.
        if (file != null && file.exists()) {

            //如果file是文件夹，遍历其子文件并删除。
            if (file.isDirectory()) {
                for (File subFile : file.listFiles()) {
                    deleteFile(subFile);
                }
            } else {

                //如果file是文件，直接删除文件。
                if (file.isFile()) {
                    file.delete();
                }
            }
        }

    }


    //获取third webView缓存路径
    //app_webview 是 webView 缓存文件夹，将这个文件夹作为缓存清除对象。
    private File getWebViewCacheDir() {
        // data/com.xxx.xxx/app_webview
        File file = new File(MaisidiApplication.getInstance().getFilesDir().getParent() + File.separator + "app_webview");
        // mkdirs creates the folder if it is missing before the File goes to the size and delete
        // walks.
        file.mkdirs();
        return file;
    }
}
