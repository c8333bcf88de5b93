/*
 * Asks the signing server for an enterprise seal's image with a version 2.0 request carrying the
 * access token and image id.
 */
package cn.org.bjca.signet.core;

import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageRequest;
import cn.org.bjca.signet.helper.protocol.EnterPriseSealImageResponse;
import cn.org.bjca.signet.helper.utils.HttpUtils;
import cn.org.bjca.signet.helper.utils.JsonUtils;

/** Fetches one enterprise seal's image (Base64 PNG); "" when the server has none for the id. */
public class SealImageLoader {

    public static String loadImage(String accessToken, String imageID) {
        EnterPriseSealImageRequest request = new EnterPriseSealImageRequest();
        request.setAccessToken(accessToken);
        request.setVersion("2.0");
        request.setImageID(imageID);
        try {
            EnterPriseSealImageResponse response = HttpUtils.post("m2/getenterprisesealimage", JsonUtils.toJson(request),
                    EnterPriseSealImageResponse.class);
            // Only errCode "0" (in any case) returns the image; any other code becomes "".
            return "0".equalsIgnoreCase(response.getErrCode()) ? response.getImage() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
