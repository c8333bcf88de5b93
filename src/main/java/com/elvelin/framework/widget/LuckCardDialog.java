/*
 * Shows a full-screen card-flip dialog: tapping the first picture turns the container a quarter
 * turn, swaps the first picture for the second at the edge-on point and turns the rest of the way,
 * then reveals a result panel showing the fold value from the arguments. Control runs from the
 * click to applyRotation, whose end listener posts SwapViews for the second half, while a delayed
 * Handler message swaps the result views on its own timer. Tapping the result panel dismisses the
 * dialog, and onDestroy then calls the registered listener.
 */
package com.elvelin.framework.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.elvelin.framework.animation.Rotate3dAnimation;
import com.elvelin.vip.logistics.R;

/**
 * 翻牌dialog
 */
public class LuckCardDialog extends DialogFragment {
    /**
     * Read from the "fold" argument; stays 0 when no arguments are set, since nothing else assigns
     * it.
     */
    private double fold;
    private ViewGroup mContainer;
    private OnResponseListener onResponseListener;
    /**
     * Built with no looper argument, the handler binds to the looper of the thread that constructs
     * the fragment, so its messages run there. Any exception while looking up or updating the
     * views is printed and swallowed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // The message content is ignored; any delivered message hides the opening view and
                // shows the result view with fold inserted into the format string.
                getDialog().findViewById(R.id.redpacket_openning).setVisibility(View.INVISIBLE);
                getDialog().findViewById(R.id.redpacket_opened).setVisibility(View.VISIBLE);
                ((TextView) getDialog().findViewById(R.id.redpacket_opened_text)).setText(String.format(getString(R.string.task_detail_giveup_result_message2), String.valueOf(fold)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            fold = bundle.getDouble("fold");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_luckcard, null);
        mContainer = (ViewGroup) v.findViewById(android.support.design.R.id.container);
        // Asks the container to keep the drawing cache it builds for animations.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        v.findViewById(R.id.picture1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is turned off once the flip starts, so back presses or outside taps
                // do not close the dialog mid-animation; the result view's click dismisses it
                // instead.
                setCancelable(false);
                applyRotation(0, 0, 90);
                // The 1000 ms delay matches the two 500 ms rotation halves, so the result view
                // appears once the card has finished turning.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });
        v.findViewById(R.id.redpacket_opened).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setView(v);
        // A transparent window background leaves the inflated layout to define what is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        return alertDialog;
    }

    /**
     * Setup a new 3D rotation on the container view.
     *
     * @param position 0 to flip to the second picture, or -1 to flip back to the
     *                 first picture
     * @param start    the start angle at which the rotation must begin
     * @param end      the end angle of the rotation
     */
    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
        // Each half lasts 500 ms; fillAfter holds the container at the 90 degree end state until
        // SwapViews starts the second half, so it does not snap back between them.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Posting to the container's queue runs the swap after the current animation
                // callback returns, instead of starting a new animation from inside it.
                mContainer.post(new SwapViews(position));
            }
        });

        mContainer.startAnimation(rotation);
    }

    @Override
    public void onDestroy() {
        // Notifying from onDestroy means the listener fires whenever the fragment is destroyed,
        // whether after the result tap or any other dismissal or teardown.
        if (onResponseListener!=null){
            onResponseListener.onResponse();
        }
        super.onDestroy();
    }

    /**
     * This class is responsible for swapping the views and start the second
     * half of the animation.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            try {
                final float centerX = mContainer.getWidth() / 2.0f;
                final float centerY = mContainer.getHeight() / 2.0f;
                Rotate3dAnimation rotation;

                // Position 0 from the click takes this branch: the second picture replaces the
                // first and the turn continues from 90 to 180 degrees; a negative position
                // restores the first picture and turns from 90 back to 0.
                if (mPosition > -1) {
                    getDialog().findViewById(R.id.picture1).setVisibility(View.GONE);
                    getDialog().findViewById(R.id.picture2).setVisibility(View.VISIBLE);
                    getDialog().findViewById(R.id.picture2).requestFocus();

                    rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 0.0f, false);
                } else {
                    getDialog().findViewById(R.id.picture2).setVisibility(View.GONE);
                    getDialog().findViewById(R.id.picture1).setVisibility(View.VISIBLE);
                    getDialog().findViewById(R.id.picture1).requestFocus();

                    rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f, false);
                }

                rotation.setDuration(500);
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                rotation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                    }
                });

                mContainer.startAnimation(rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one listener is held; it must be set before the fragment is destroyed for the callback
     * to fire.
     */
    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public static interface OnResponseListener{
        public void onResponse();
    }
}
