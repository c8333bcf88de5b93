// Stand-in for AndroidAcp (com.mylhyl.acp, runtime permissions), which is not served: its listener.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
