/*
 * Receives liveness-check images and writes them as JPEG files under the app's files directory, in
 * a folder named by the current time. A counter that is static in RegWithAuthCodeTask prefixes
 * each file name, and each action code in the map selects a file suffix. The best-face path is
 * also stored in preferences.
 */
package cn.org.bjca.signet.task;

import cn.org.bjca.ocr.config.ImageCallback;
import cn.org.bjca.ocr.util.FileUtils;
import cn.org.bjca.signet.SignetPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class LiveImageSaver
        implements ImageCallback {
    private final SimpleDateFormat dateFormat;

    /**
     * Used only to reach the task's context, for the files directory and preferences.
     */
    private RegWithAuthCodeTask task;

    LiveImageSaver(RegWithAuthCodeTask task, SimpleDateFormat dateFormat) {
        this.task = task;
        this.dateFormat = dateFormat;
    }

    @Override
    public final void saveImages(byte[] bestFace, HashMap<Integer, byte[]> imageList) {
        // The folder name is the time formatted with the given format, so calls within the same
        // minute share one folder under "yyMMddHHmm", and the counter prefix keeps their files
        // apart.
        String dir = this.task.context.getFilesDir().getAbsolutePath() + File.separator + "cloudwalk" + File.separator + this.dateFormat.format(new Date());
        FileUtils.createDir(dir);
        // The counter is incremented once per call, before any write, so all images of one call
        // share a number. On the third call the files are 3bestface.jpg, 3mouth.jpg and so on.
        RegWithAuthCodeTask.imageCounter += 1;
        if ((bestFace != null) && (bestFace.length > 0)) {
            FileUtils.writeFile(bestFace, dir + "/" + RegWithAuthCodeTask.imageCounter + "bestface.jpg");
            // Only the best-face path is recorded, and each call overwrites the path saved by the
            // previous call.
            SignetPrefs.putPref(this.task.context, "KEY_LIVE_CHECK_BEST_IMG", dir + "/" + RegWithAuthCodeTask.imageCounter + "bestface.jpg");
        }
        // A null or empty map writes no action images, though the folder and counter are still
        // updated.
        if ((imageList != null) && (imageList.size() > 0))
            for (Iterator iterator = imageList.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                int action = ((Integer) entry.getKey()).intValue();
                byte[] image = (byte[]) entry.getValue();
                String fileName = null;
                switch (action) {
                    case 700:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "mouth.jpg";
                        break;
                    case 703:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "headdown.jpg";
                        break;
                    case 705:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "headright.jpg";
                        break;
                    case 702:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "headup.jpg";
                        break;
                    case 704:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "headleft.jpg";
                        break;
                    case 701:
                        fileName = "/" + RegWithAuthCodeTask.imageCounter + "eye.jpg";
                        break;
                    default:
                        break;
                }
                FileUtils.writeFile(image, dir + fileName);
            }
    }
}
