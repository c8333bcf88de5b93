/*
 * Runs a Runnable about 16 ms later by wrapping it in a Message that a private Handler subclass
 * unwraps and runs.
 */
package com.elvelin.framework.util;

import android.os.Handler;
import android.os.Message;

public class DelayedRunner {

    private final static int DELAYED_RUNNABLE = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that initializes the class, so
     * that thread needs a looper.
     */
    private final static Handler handler = new MessageHandler();

    public static void postDelayed(Runnable runnable) {
        Message message = new Message();
        message.what = DELAYED_RUNNABLE;
        message.obj = runnable;
        handler.sendMessageDelayed(message, 16);
    }

    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAYED_RUNNABLE: {
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                }
            }
        }
    }
}
