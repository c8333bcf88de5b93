/*
 * Writes the face images handed over by a liveness check into a dated folder under the app's
 * private files directory, and records where the best face went. Each call first bumps the shared
 * static counter LivenessSession.imageIndex, so every file from one call carries the same numeric
 * prefix and files from earlier calls on the same day are not overwritten.
 */
package cn.org.bjca.signet.task;


import cn.org.bjca.ocr.config.ImageCallback;
import cn.org.bjca.ocr.util.FileUtils;
import cn.org.bjca.signet.SignetPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class LivenessImageSaver implements ImageCallback {
    /**
     * Decides the name of the dated folder; calls that format to the same text write into one
     * folder, told apart only by the index prefix.
     */
    private final SimpleDateFormat dateFormat;
    private LivenessSession session;

    LivenessImageSaver(LivenessSession sessionX, SimpleDateFormat format) {
        this.session = sessionX;
        this.dateFormat = format;
    }

    @Override
    public final void saveImages(byte[] bestImage, HashMap<Integer, byte[]> imageCache) {
        String rootPath =
                new StringBuilder(this.session.context.getFilesDir().getAbsolutePath()).append(File.separator).append("cloudwalk").append(File.separator).append(this.dateFormat.format(new Date())).toString();
        FileUtils.createDir(rootPath);
        // Incremented before any write so the best face and the action images of this call share
        // the new number; with index 3 the files are "3bestface.jpg", "3mouth.jpg" and so on.
        LivenessSession.imageIndex++;
        if (bestImage != null && bestImage.length > 0) {
            FileUtils.writeFile(bestImage, new StringBuilder(String.valueOf(rootPath)).append("/").append(LivenessSession.imageIndex).append("bestface.jpg").toString());
            // The stored path is the same string just written, so whoever reads
            // KEY_LIVE_CHECK_BEST_IMG finds the best face of the most recent call.
            SignetPrefs.putPref(this.session.context, "KEY_LIVE_CHECK_BEST_IMG", new StringBuilder(String.valueOf(rootPath)).append("/").append(LivenessSession.imageIndex).append("bestface.jpg").toString());
        }
        if (imageCache != null && imageCache.size() > 0) {
            for (Map.Entry<Integer, byte[]> imageEntry : imageCache.entrySet()) {
                int keyValue = imageEntry.getKey().intValue();
                byte[] imageData = imageEntry.getValue();
                String str = null;
                // Keys 700 to 705 each pick one action file name under the current index prefix.
                switch (keyValue) {
                    case 700:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("mouth.jpg").toString();
                        break;
                    case 701:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("eye.jpg").toString();
                        break;
                    case 702:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("headup.jpg").toString();
                        break;
                    case 703:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("headdown.jpg").toString();
                        break;
                    case 704:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("headleft.jpg").toString();
                        break;
                    case 705:
                        str = new StringBuilder("/").append(LivenessSession.imageIndex).append("headright.jpg").toString();
                        break;
                }
                FileUtils.writeFile(imageData, new StringBuilder(String.valueOf(rootPath)).append(str).toString());
            }
        }
    }
}
