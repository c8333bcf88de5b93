package cn.org.bjca.ocr.config;

import java.util.HashMap;

/**
 * Receives the result of a liveness run: the SDK's best face (null when the run failed) and the
 * images of the passed actions keyed by their code 700 to 705 (null unless they are saved).
 */
public interface ImageCallback {
    void saveImages(byte[] bestFace, HashMap<Integer, byte[]> livessImages);
}
