/*
 * Holds one stored item and offers static helpers around it. It converts an item to column values
 * for the "down" or "play" table, builds a timestamped file path on external storage, looks up a
 * MIME type, formats a byte count and checks for a media file extension. buildDownloadPath and
 * isMediaFile both rely on getFileExtension to find the extension.
 */
package com.valreria.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Holds one row of either the "down" or "play" table; taskId defaults to -1 and is never set from
 * the database here.
 */
public class DownloadItem {
    public String url, localPath, label, postName;
    public long time;
    public int total, downloaded, downloadStatus;
    public int taskId = -1;
    /**
     * Fills all eight "down" columns; DownloadDao.saveDownload uses this when it inserts a new
     * url.
     */
    public static ContentValues toContentValues(DownloadItem video) {
        ContentValues values = new ContentValues();
        values.put("lable", video.label);
        values.put("url", video.url);
        values.put("time", video.time);
        values.put("name_post", video.postName);
        values.put("local", video.localPath);
        values.put("is_down", video.downloadStatus);
        values.put("total", video.total);
        values.put("sofar", video.downloaded);

        return values;
    }

    /**
     * Only the four columns the "play" table has; path and progress are left out.
     */
    public static ContentValues toPlayContentValues(DownloadItem video) {
        ContentValues values = new ContentValues();
        values.put("url", video.url);
        values.put("time", video.time);
        values.put("lable", video.label);
        values.put("name_post", video.postName);
        return values;
    }

    /**
     * Example: package a.b and url ".../v.mp4?x=1" give <external root>/a_b/<current millis>.mp4;
     * a url whose last segment has no dot gives a name with no extension.
     */
    public static String buildDownloadPath(Context context, String url) {
        File directory = new File(Environment.getExternalStorageDirectory()
                + getPackageFolder(context));
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return Environment.getExternalStorageDirectory()
                + getPackageFolder(context) + "/" + System.currentTimeMillis() + getFileExtension(url);
    }

    public static String getPackageFolder(Context context) {
        // Dots become underscores, so "a.b.c" gives the folder "/a_b_c".
        return "/" + context.getPackageName().replace(".", "_");
    }

    public static String getMimeType(String url) {
        String type = null;
        // getMimeTypeFromExtension returns null for an extension it does not know, so callers must
        // handle a null result.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Divides by 1,000,000 (decimal megabytes) and keeps two decimals with the default locale's
     * separator, e.g. 2500000 gives "2.50".
     */
    public static String formatSize(int size) {

        double size_mb = Math.floor(size);

        DecimalFormat df = new DecimalFormat("0.00");
        double sizeAsDouble = size_mb / (1000.00 * 1000.00);

        return df.format(sizeAsDouble);

    }

    public static Boolean isMediaFile(String fileTitle) {

        String type = getFileExtension(fileTitle);
        // The comparison ignores case, so ".MP4" matches. A name with no dot and no '/' comes back
        // whole from getFileExtension, so "clip" is not a media file.
        if (type.toLowerCase().equals(".mp3")
                || type.toLowerCase().equals(".mp4")
                || type.toLowerCase().equals(".mpeg")
                || type.toLowerCase().equals(".wav")
                || type.toLowerCase().equals(".avi")
                || type.toLowerCase().equals(".midi")
                || type.toLowerCase().equals(".wma")
                || type.toLowerCase().equals(".mid")
                || type.toLowerCase().equals(".ru")
                || type.toLowerCase().equals(".ar")
                || type.toLowerCase().equals(".4gp")
                || type.toLowerCase().equals(".3gp")) {

            return true;

        } else {

            return false;

        }

    }

    /**
     * Returns the text from the last '.' of the last path segment to the end, dot included, with
     * any query or fragment left out, e.g. "http://h/b.c.mp4?x=1" gives ".mp4"; a last segment
     * without a dot gives "", and a name with no dot and no '/' comes back whole.
     */
    public static String getFileExtension(String source) {

        // The text before any '?' or '#' is reversed and read from its end. Reading stops at the
        // first '.', which is kept, or at a '/', which clears what was collected. Example:
        // "b.c.mp4" reverses to "4pm.c.b", collects "4pm." and reverses back to ".mp4".
        char[] char_arr = new StringBuilder(source.split("[?#]")[0]).reverse().toString().toCharArray();
        String rev_str = "";
        for (char c : char_arr) {
            if (c == '/') {
                rev_str = "";
                break;
            }
            rev_str += c;
            if (c == '.') {
                break;

            }

        }
        return new StringBuilder(rev_str).reverse().toString();

    }

    /**
     * The argument order (status, downloaded, total) differs from the stored column order;
     * DownloadDao's queries pass sofar before total to match it.
     */
    public DownloadItem(String url, String localPath, String label, long time, String postName, int downloadStatus, int downloaded, int total) {
        this.postName = postName;
        this.label = label;
        this.url = url;
        this.time = time;
        this.localPath = localPath;
        this.downloadStatus = downloadStatus;
        this.downloaded = downloaded;
        this.total = total;
    }

    /**
     * Each field keeps the Java default: the strings are null and time, status, total and
     * downloaded are 0.
     */
    public DownloadItem(){
        this.url = url;
        this.localPath = localPath;
        this.label = label;
        this.time = time;
        this.postName = postName;
        this.downloadStatus = downloadStatus;
        this.total = 0;
        this.downloaded = 0;
    }
}
