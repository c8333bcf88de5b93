/*
 * Runs an action-based face liveness check: it builds its camera screen in code, waits for a face
 * inside the framing area, then prompts a random sequence of head, eye and mouth actions one at a
 * time and reports success or failure. Face and liveness callbacks from CloudwalkSDK, countdown
 * ticks and the step flow all pass through ActivityHandler messages, which read and change the
 * shared fields stepIndex, passedSteps, finished, resultShown and readyToDetect. stepIndex 0 is
 * the start page; each accepted action increments it, advanceStep schedules the next prompt view
 * and step check, and when stepIndex reaches passedSteps (the page count) the best face is saved
 * and result 718 is raised. Result codes from timeouts (710), init failure (720), SDK rejections,
 * completion (718) and face comparison all end in finishWithResult, which lets only the first
 * result through and then either finishes or shows a retry dialog.
 */
package cn.org.bjca.ocr.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;
import cn.org.bjca.ocr.camera.CameraPreview;
import cn.org.bjca.ocr.util.AssetImageUtil;
import cn.org.bjca.ocr.util.DimensionUtil;
import cn.org.bjca.ocr.util.StatusBarUtil;
import cn.org.bjca.ocr.widget.CircularProgressView;
import cn.org.bjca.signet.SignetPrefs;
import cn.org.bjca.signet.helper.utils.DialogUtils;

import com.elvelin.framework.util.UnScrollableViewPager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives face boxes through FaceInfoCallback and action verdicts through LivessCallBack once
 * registerCallbacks has run in onCreate.
 */
public class LiveActivity extends BaseActivity implements FaceInfoCallback, LivessCallBack {
    private LinearLayout rootLayout;
    private UnScrollableViewPager pager;
    private ImageView iconView;
    private TextView hintView;
    private TextView cancelView;

    /**
     * Must be true for playStartSound to play the intro and schedule MSG_READY; without it
     * readyToDetect stays false and the first action never starts.
     */
    boolean sessionStarted;
    private int orientation;

    private StepPagerAdapter adapter;

    private ArrayList<View> pages;

    private CloudwalkSDK sdk;

    /**
     * Holds the stream id returned by the latest SoundPool.play, so onStop can stop the prompt
     * currently playing; it briefly holds the sample id before play overwrites it.
     */
    private int streamId;

    /**
     * Result of cwInit; 0 lets onResume and resetSession start the step flow, any other value is
     * sent straight to finishWithResult as code 720.
     */
    private int initResult;

    private CameraPreview cameraView;

    private ProgressDialog progressDialog;

    /**
     * 1 when any front-facing camera was found, else 0; used as the preview's camera id and to
     * decide whether head-turn animations are shown.
     */
    private int hasFrontCamera;

    /**
     * Set by the first finishWithResult call that gets through; later results and liveness
     * verdicts are ignored until onResume or resetSession clears it.
     */
    private boolean resultShown = false;

    private LocalBroadcastManager broadcastManager;

    private ImageView cameraMask;

    private RelativeLayout topBar;

    CircularProgressView progressBar;

    private ResultReceiver resultReceiver;

    /**
     * 0 while the start page waits for a framed face; n (from 1) means the nth action of
     * stepSequence is active, and it also indexes pages, where page n belongs to
     * stepSequence.get(n - 1).
     */
    int stepIndex;

    private SoundPool soundPool;

    /**
     * View of the first actionCount entries of LivenessConfig.actionList, set by shuffleSteps; it
     * is static, so it is shared across instances and read by the static ActivityHandler.
     */
    public static List<Integer> stepSequence;

    /**
     * Lets playStartSound run once per session; onResume and resetSession set it back to true
     * before calling it.
     */
    private boolean idle = true;
    /**
     * Becomes true only when MSG_READY arrives, three seconds after the intro sound;
     * detectFaceInfo ignores faces until then.
     */
    boolean readyToDetect;
    /**
     * True between onStop and the next onResume; liveness verdicts and results arriving in that
     * window are dropped.
     */
    private boolean paused;
    /**
     * Set once the last action passes or markFinished runs; OnActionNotStandard then stops
     * forwarding SDK rejections.
     */
    private boolean finished;

    /**
     * Counts the pages added by addPage, so it equals actionCount + 1 after buildPages; when
     * stepIndex reaches it every action has passed. Example: 3 actions give 4 pages, and stepIndex
     * 4 (start page plus three passed actions) ends the session.
     */
    int passedSteps;
    /**
     * Sample ids keyed by prompt name; null when any sound asset failed to load, in which case
     * startStep plays no prompts.
     */
    private Map<String, Integer> soundIds;
    ActivityHandler handler;
    CountdownTask countdownTask;

    /**
     * Message codes for ActivityHandler; its switch uses the matching literals 101, 106, 122, 124
     * and 125 because these fields are not final and cannot be case labels, so a changed value
     * here needs the same change there.
     */
    private static int MSG_STEP_CHECK = 101;
    private static int MSG_PROGRESS = 106;
    private static int MSG_RESULT = 122;
    private static int MSG_STEP_ADVANCE = 124;
    private static int MSG_READY = 125;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParams);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int topMinus = StatusBarUtil.getStatusBarHeight(LiveActivity.this);
        // Height left for content after removing the status bar and a 45dp strip; example: 1920px
        // minus a 75px status bar minus 135px (45dp at 3x density) gives 1710px.
        screenHeight = screenHeight - DimensionUtil.dp2px(LiveActivity.this, 45.0F) - topMinus;
        int cameraWidth = screenWidth;
        // The preview keeps a 480:640 (3:4) portrait ratio scaled to the screen width; a 1080px
        // width gives 1080 * 640 / 480 = 1440px.
        int cameraHeight = (int) (cameraWidth * 640.0 / 480.0);
        int bottomBarHeight = screenHeight - screenWidth;
        int minBarHeight = DimensionUtil.dp2px(LiveActivity.this, 185.0F);
        if (bottomBarHeight < minBarHeight) {
            bottomBarHeight = minBarHeight;
        }
        // The bottom panel takes 40% of the adjusted height, 684px for the 1710px example.
        int topBarHeight = (int) (screenHeight * 0.4);

        RelativeLayout cameraContainer = new RelativeLayout(this);
        // The camera area takes 92% of the raw screen height; the white top bar, added above it,
        // takes the other 8%, so the two fill the root column.
        LinearLayout.LayoutParams cameraContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.92));
        cameraContainer.setLayoutParams(cameraContainerParams);

        LinearLayout.LayoutParams cameraTopBarParams;
        LinearLayout cameraTopBar = new LinearLayout(this);
        cameraTopBar.setGravity(Gravity.CENTER);
        cameraTopBar.setOrientation(LinearLayout.HORIZONTAL);
        cameraTopBar.setBackgroundColor(Color.WHITE);
        cameraTopBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.08));
        cameraTopBar.setLayoutParams(cameraTopBarParams);
        cameraTopBar.setVisibility(View.VISIBLE);

        TextView emptyHeadView = new TextView(this);
        // A spacer 2.5% of the screen width keeps the cancel label off the left edge.
        cameraTopBarParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.025), (int) (metrics.heightPixels * 0.04));
        emptyHeadView.setLayoutParams(cameraTopBarParams);
        cameraTopBar.addView(emptyHeadView);

        cancelView = new TextView(this);
        // Fixed ids let bindViews find these views again through rootLayout.findViewById, so the
        // same numbers must be used there.
        cancelView.setId(536879616);
        cameraTopBarParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.150), (int) (metrics.heightPixels * 0.04));
        cancelView.setLayoutParams(cameraTopBarParams);
        cancelView.setText("取消");
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cameraTopBar.addView(cancelView);

        TextView midView = new TextView(this);
        cameraTopBarParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        midView.setLayoutParams(cameraTopBarParams);
        midView.setGravity(Gravity.CENTER);
        midView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        midView.setTextColor(Color.WHITE);
        cameraTopBar.addView(midView);

        TextView rightView = new TextView(this);
        cameraTopBarParams = new LinearLayout.LayoutParams((int) (metrics.widthPixels * 0.150), ViewGroup.LayoutParams.MATCH_PARENT);
        rightView.setLayoutParams(cameraTopBarParams);
        cameraTopBar.addView(rightView);

        RelativeLayout.LayoutParams cameraParams;
        rootLayout.addView(cameraTopBar);
        cameraView = new CameraPreview(this);
        cameraView.setId(536879617);
        cameraParams = new RelativeLayout.LayoutParams(cameraWidth, cameraHeight);
        cameraView.setLayoutParams(cameraParams);
        // The preview is added first, so the mask and the bottom panel added later draw on top of
        // it in the RelativeLayout.
        cameraContainer.addView(cameraView);

        cameraMask = new ImageView(this);
        cameraMask.setId(536879618);
        cameraMask.setBackgroundDrawable(AssetImageUtil.loadDrawable(this, "LiveImage/cloudwalk_face_main_camera_mask.png"));

        // A square mask as wide as the screen, pinned to the top so it frames the upper part of
        // the preview.
        cameraParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraMask.setLayoutParams(cameraParams);
        cameraContainer.addView(cameraMask);

        topBar = new RelativeLayout(this);
        topBar.setId(536879619);
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(screenWidth, topBarHeight);
        // Aligned to the container bottom, this white panel covers the lower part of the preview
        // and holds the countdown ring and the step pages.
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topBar.setLayoutParams(topBarParams);
        topBar.setBackgroundColor(Color.WHITE);

        progressBar = new CircularProgressView(this);
        progressBar.setId(536879620);
        // The ring starts full at 8; showStepView later resets both max and progress to
        // actionTimeout for each action.
        progressBar.setMax(8);
        progressBar.setPadding(5, 5, 5, 5);
        progressBar.setProgress(8);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(DimensionUtil.dp2px(this, 80.0F), DimensionUtil.dp2px(this, 80.0F));
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBar.setLayoutParams(progressBarParams);
        topBar.addView(progressBar);

        pager = new UnScrollableViewPager(this);
        pager.setId(536879621);
        // Swiping is disabled, so pages change only through setCurrentItem from onResume,
        // resetSession and showStepView.
        pager.setCanScroll(false);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pagerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pager.setLayoutParams(pagerParams);
        topBar.addView(pager);
        cameraContainer.addView(topBar);

        rootLayout.addView(cameraContainer);
        setContentView(rootLayout);
        // Captured before bindViews, which passes it to the preview, and read by detectFaceInfo to
        // choose the face check.
        orientation = this.getResources().getConfiguration().orientation;

        soundIds = new HashMap<>();

        // At most one stream plays at a time, so a new prompt cuts off the previous one.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        try {
            soundIds.put("main", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_main.mp3"), 1));
            soundIds.put("good", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_good.mp3"), 1));
            soundIds.put("mouth_open", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_mouth.mp3"), 1));
            soundIds.put("head_up", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_top.mp3"), 1));
            soundIds.put("head_down", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_down.mp3"), 1));
            soundIds.put("head_left", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_left.mp3"), 1));
            soundIds.put("head_right", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_right.mp3"), 1));
            soundIds.put("eye_blink", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_eye.mp3"), 1));
        } catch (IOException e) {
            // Any missing asset discards the whole map, so startStep then plays no action prompts.
            soundIds = null;
            e.printStackTrace();
        }

        // Created before bindViews and the SDK callbacks, since onResume, the callbacks and the
        // countdown all send through this handler.
        handler = new ActivityHandler(this);

        // bindViews re-reads the views just built and detects the front camera; buildPages then
        // needs pager and fills stepSequence by shuffling.
        bindViews();

        buildPages();

        sdk = CloudwalkSDK.getInstance(this);

        // The liveness level is set before cwInit, and cwInit's return value is kept for onResume
        // to check.
        sdk.cwSetLivessLevel(LivenessConfig.livessLevel);

        initResult = sdk.cwInit(LivenessConfig.licenseKey);

        // Callbacks are registered after init; face boxes then arrive in detectFaceInfo and action
        // verdicts in detectLivess.
        registerCallbacks();

        progressDialog = new ProgressDialog(LiveActivity.this);
        progressDialog.setMessage("人脸比对中….");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued step checks, countdown ticks and results so none run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        // Releases the SDK instance obtained in onCreate.
        sdk.cwDestory();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(resultReceiver);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back reports 200006, the same code cancelWithoutCert uses, then finishes; the
                // event still goes on to super.
                setResult(200006);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Clears anything queued before the pause so an old step check or countdown tick cannot
        // fire into the new session.
        handler.removeCallbacksAndMessages(null);
        idle = true;
        LivenessConfig.bestFace = null;
        if (LivenessConfig.saveLivessImages) {
            LivenessConfig.livessImages = new HashMap<>();
        }
        finished = false;
        // Runs after idle is set true so the intro can play again and schedule MSG_READY.
        playStartSound();
        resultShown = false;
        stepIndex = 0;
        pager.setCurrentItem(stepIndex);
        progressBar.setVisibility(View.GONE);
        readyToDetect = false;
        // With init OK and stepIndex 0, advanceStep only queues a step check that the handler
        // ignores; the first action starts when detectFaceInfo sees a framed face. Otherwise code
        // 720 goes to finishWithResult.
        if (initResult == 0) {
            advanceStep();
        } else {
            handler.obtainMessage(MSG_RESULT, Integer.valueOf(720)).sendToTarget();
        }
        cameraView.openCamera();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Camera and countdown stop first; setting paused then turns late liveness verdicts and
        // results into no-ops.
        cameraView.release();
        cancelCountdown();
        paused = true;
        handler.removeCallbacksAndMessages(null);
        // Stops the prompt whose stream id was saved last.
        soundPool.stop(streamId);

        // Reorders the actions for the next session; pages are not rebuilt, since actionCount and
        // so the page count are unchanged, and showStepView rewrites their icons and texts.
        shuffleSteps();
    }


    public final void cancelWithoutCert() {

        // Clears the NO_CERT marker, compared ignoring case, before leaving with the cancel code
        // 200006.
        if (SignetPrefs.getPref(this, "KEY_NO_CERT_FLAG").equalsIgnoreCase("NO_CERT")) {
            SignetPrefs.putPref(this, "KEY_NO_CERT_FLAG", "");
        }
        setResult(200006);
        finish();
    }


    final void bindViews() {
        // Looks views up by the ids assigned in onCreate, so it must run after the layout is
        // built; it also attaches the cancel click handler.
        cancelView = (TextView) rootLayout.findViewById(536879616);
        cancelView.setOnClickListener(new CancelClickListener(this));

        pager = (UnScrollableViewPager) rootLayout.findViewById(536879621);

        cameraView = (CameraPreview) rootLayout.findViewById(536879617);
        // Passes the configuration orientation captured in onCreate.
        cameraView.setFacing(orientation);
        boolean hasFront = false;
        // Camera.getNumberOfCameras and getCameraInfo exist from API 9; on older versions no front
        // camera is reported.
        if (Build.VERSION.SDK_INT >= 9) {
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; ++i) {
                Camera.getCameraInfo(i, info);
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
                    hasFront = true;
                    break;
                }
            }
        }
        // Camera id 1 is chosen whenever any front camera exists, whatever index it was found at;
        // otherwise id 0.
        if (hasFront) {
            hasFrontCamera = 1;

            cameraView.setCameraId(hasFrontCamera);

        } else {
            hasFrontCamera = 0;
            cameraView.setCameraId(hasFrontCamera);
        }

        cameraMask = (ImageView) rootLayout.findViewById(536879618);

        topBar = (RelativeLayout) rootLayout.findViewById(536879619);

        progressBar = (CircularProgressView) rootLayout.findViewById(536879620);
    }


    private void buildPages() {
        // Shuffles first because the number of action pages comes from stepSequence.size().
        shuffleSteps();
        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);

        pages = new ArrayList<View>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int iconDimension = (int) (metrics.widthPixels * 0.4);

        // Page 0 is the start page shown while waiting for the face; its icon uses id 536879622,
        // not the action-page icon id.
        RelativeLayout page = new RelativeLayout(this);
        RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        page.setLayoutParams(pageLayoutParams);
        page.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout inner = new LinearLayout(this);

        inner.setGravity(Gravity.CENTER);
        inner.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inner.setLayoutParams(innerLayoutParams);

        ImageView icon = new ImageView(this);

        icon.setId(536879622);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams((int) (iconDimension * 0.8), (int) (iconDimension * 0.8));
        icon.setBackgroundDrawable(AssetImageUtil.loadDrawable(this, "LiveImage/live_start.png"));
        icon.setLayoutParams(itemLayoutParams);

        inner.addView(icon);
        TextView hint = new TextView(this);
        // Same hint id as the action pages; showStepView only looks it up on action pages, where
        // stepIndex is at least 1.
        hint.setId(33554953);
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        itemLayoutParams.setMargins(0, DimensionUtil.dp2px(this, 6.0F), 0, 0);
        itemLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        hint.setLayoutParams(itemLayoutParams);
        hint.setGravity(Gravity.CENTER);
        hint.setText("请按图示将人脸放入取景框中");
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint.setTextColor(0xFF999999);
        inner.addView(hint);
        page.addView(inner);
        addPage(page);

        // One action page per step, so pages holds actionCount + 1 views and addPage leaves
        // passedSteps at that count.
        int stepCount = stepSequence.size();

        for (int i = 0; i < stepCount; i++) {
            wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            iconDimension = (int) (metrics.widthPixels * 0.4);
            page = new RelativeLayout(this);
            pageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            page.setLayoutParams(pageLayoutParams);
            page.setBackgroundColor(Color.WHITE);

            inner = new LinearLayout(this);
            innerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            inner.setLayoutParams(innerLayoutParams);
            inner.setGravity(Gravity.CENTER);
            inner.setOrientation(LinearLayout.VERTICAL);

            icon = new ImageView(this);
            // showStepView finds this icon and the hint below by id inside the page at stepIndex
            // and replaces the initial head image and text there.
            icon.setId(536879624);
            itemLayoutParams = new LinearLayout.LayoutParams((int) (iconDimension * 0.8), (int) (iconDimension * 0.8));

            icon.setLayoutParams(itemLayoutParams);
            icon.setBackgroundDrawable(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"));

            inner.addView(icon);

            hint = new TextView(this);
            hint.setId(33554953);
            hint.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            innerLayoutParams.setMargins(0, DimensionUtil.dp2px(this, 6.0F), 0, 0);
            hint.setLayoutParams(innerLayoutParams);
            hint.setGravity(Gravity.CENTER);
            hint.setText("张嘴");
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hint.setTextColor(0xFF999999);
            inner.addView(hint);
            page.addView(inner);
            addPage(page);
        }
        // The adapter keeps the list itself, so the pages built here are reused across sessions.
        adapter = new StepPagerAdapter(pages);
        pager.setAdapter(adapter);
    }


    // Picks the action sequence; when ordering is required, a head turn goes first and a blink or mouth action second.
    private static void shuffleSteps() {
        // With a single action the list is shuffled and its first entry used; otherwise ordering
        // rules apply only when orderedActions is set.
        if (LivenessConfig.actionCount != 1) {
            boolean hasHeadTurn = false;
            boolean hasFaceOrMouth = false;
            boolean valid = false;
            // Codes 1000 and 1001 are the left and right head turns and 1004 and 1005 the blink
            // and mouth actions, matching the prompts in startStep.
            if (LivenessConfig.actionList.contains(1000)
                    || LivenessConfig.actionList.contains(1001)) {
                hasHeadTurn = true;
            }
            if (LivenessConfig.actionList.contains(1005)
                    || LivenessConfig.actionList.contains(1004)) {
                hasFaceOrMouth = true;
            }

            if (LivenessConfig.orderedActions) {
                if (hasHeadTurn && hasFaceOrMouth) {
                    // Reshuffles until both positions match; example: from [1002, 1004, 1000] with
                    // actionCount 2 it loops until the list starts with 1000 followed by 1004,
                    // giving [1000, 1004].
                    do {
                        Collections.shuffle(LivenessConfig.actionList);
                        stepSequence = LivenessConfig.actionList.subList(0, LivenessConfig.actionCount);
                        if ((stepSequence.get(0) == 1000
                                || stepSequence.get(0) == 1001)
                                && (stepSequence.get(1) == 1005
                                || stepSequence.get(1) == 1004)) {
                            valid = true;
                        }

                    } while (!valid);
                } else if (hasHeadTurn) {
                    do {
                        Collections.shuffle(LivenessConfig.actionList);
                        stepSequence = LivenessConfig.actionList.subList(0, LivenessConfig.actionCount);
                        if (stepSequence.get(0) == 1000
                                || stepSequence.get(0) == 1001) {
                            valid = true;
                        }
                    } while (!valid);
                } else if (hasFaceOrMouth) {
                    // Only the second slot is constrained here; any action may come first.
                    do {
                        Collections.shuffle(LivenessConfig.actionList);
                        stepSequence = LivenessConfig.actionList.subList(0, LivenessConfig.actionCount);
                        if (stepSequence.get(1) == 1005
                                || stepSequence.get(1) == 1004) {
                            valid = true;
                        }
                    } while (!valid);
                } else {
                    // Neither kind is present, so one unconstrained shuffle is done.
                    Collections.shuffle(LivenessConfig.actionList);
                }
            }
            // Without orderedActions nothing is shuffled in this branch, so the first actionCount
            // entries are taken in their current order. subList returns a view backed by
            // actionList, so any later shuffle of actionList reorders stepSequence too.
            stepSequence = LivenessConfig.actionList.subList(0, LivenessConfig.actionCount);
        } else {
            Collections.shuffle(LivenessConfig.actionList);
            stepSequence = LivenessConfig.actionList.subList(0, LivenessConfig.actionCount);
        }
    }


    /**
     * Plays the voice prompt for the action code when sounds loaded, starts a countdown of
     * LivenessConfig.actionTimeout seconds and asks the SDK to watch for that action; an unknown
     * code does nothing, so no countdown runs.
     */
    private void startStep(int step) {
        switch (step) {
            case 1000:
                if (soundIds != null) {
                    streamId = soundIds.get("head_left");
                    // play returns a stream id, which replaces the sample id in streamId so onStop
                    // can stop this prompt.
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }
                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            case 1001:
                if (soundIds != null) {
                    streamId = soundIds.get("head_right");
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }

                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            case 1002:
                if (soundIds != null) {
                    streamId = soundIds.get("head_up");
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }
                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            case 1003:
                if (soundIds != null) {
                    streamId = soundIds.get("head_down");
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }
                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            case 1004:
                if (soundIds != null) {
                    streamId = soundIds.get("eye_blink");
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }
                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            case 1005:
                if (soundIds != null) {
                    streamId = soundIds.get("mouth_open");
                    streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                }
                startCountdown(LivenessConfig.actionTimeout);
                sdk.cwStartLivess(step);
                break;
            default:
                break;
        }
    }

    /**
     * Same SDK setup as onCreate: the level is set before cwInit, whose return value is stored for
     * onResume.
     */
    private void initSdk() {
        sdk = CloudwalkSDK.getInstance(this);
        sdk.cwSetLivessLevel(LivenessConfig.livessLevel);
        initResult = sdk.cwInit(LivenessConfig.licenseKey);
    }

    private void saveBestFace() {
        // Stores the SDK's best face of the session in shared config, where finishWithResult and
        // handleResultCode pass it to the image callback.
        LivenessConfig.bestFace = sdk.cwGetBestFace();
    }

    private void clearBestFace() {
        // Called as the first action starts, so the best face comes from this run.
        sdk.cwClearBestFace();
    }

    private void markFinished() {
        // Result 718 is treated as success by handleResultCode.
        finished = true;
        handler.obtainMessage(MSG_RESULT, Integer.valueOf(718)).sendToTarget();
    }

    /**
     * Schedules the next part of the flow after stepIndex changes: MSG_STEP_ADVANCE shows the
     * step's page and MSG_STEP_CHECK starts its action or ends the session. Example with two
     * actions (passedSteps 3): stepIndex 1 shows page 1 at 250 ms and starts it at 500 ms;
     * stepIndex 2 plays the good sound, shows page 2 at 500 ms and starts it at 1000 ms; stepIndex
     * 3 equals passedSteps, so finished is set and the check at 1000 ms saves the best face and
     * raises 718.
     */
    private void advanceStep() {
        int nextDelay = 10;
        // At stepIndex 0, or once soundPool was released, only a check 10 ms later is sent; the
        // handler ignores it while stepIndex is 0.
        if (soundPool != null && stepIndex != 0) {
            if (stepIndex == 1) {
                nextDelay = 500;
                handler.sendEmptyMessageDelayed(MSG_STEP_ADVANCE, 250);
            } else if (passedSteps == stepIndex) {
                finished = true;
                streamId = soundIds.get("good");
                streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                nextDelay = 1000;
            } else {
                streamId = soundIds.get("good");
                streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
                handler.sendEmptyMessageDelayed(MSG_STEP_ADVANCE, 500);
                nextDelay = 1000;
            }
        }
        handler.sendEmptyMessageDelayed(MSG_STEP_CHECK, nextDelay);
    }

    /**
     * Repeats onResume's reset without reopening the camera or touching paused, so a new attempt
     * starts from the start page in the same resumed session.
     */
    void resetSession() {
        handler.removeCallbacksAndMessages(null);
        idle = true;
        LivenessConfig.bestFace = null;
        if (LivenessConfig.saveLivessImages) {
            LivenessConfig.livessImages = new HashMap<>();
        }
        finished = false;
        playStartSound();
        resultShown = false;
        stepIndex = 0;
        pager.setCurrentItem(stepIndex);
        progressBar.setVisibility(View.GONE);
        readyToDetect = false;
        if (initResult == 0) {
            advanceStep();
        } else {
            handler.obtainMessage(MSG_RESULT, Integer.valueOf(720)).sendToTarget();
        }
    }


    /**
     * Replaces countdownTask with a fresh task and posts it at once, so the first tick sends the
     * full number of seconds.
     */
    private void startCountdown(int seconds) {
        countdownTask = new CountdownTask(seconds, this);
        handler.postDelayed(countdownTask, 0);
    }


    /**
     * Only marks the current task stopped; its next run then sends nothing and does not repost.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.running = false;
        }
    }

    /**
     * Nulling soundPool makes advanceStep skip its sound branch and just send the 10 ms check.
     */
    private void releaseSounds() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void OnActionNotStandard(int res_id) {
        // SDK rejections count only after the first action starts and before the last one passes;
        // the code becomes the result, which handleResultCode shows as a failure unless it is 5 or
        // 718.
        if (stepIndex != 0 && !finished) {
            handler.obtainMessage(MSG_RESULT, Integer.valueOf(res_id)).sendToTarget();
        }
    }

    private void registerCallbacks() {
        sdk.cwFaceInfoCallback(this);
        sdk.cwLivessInfoCallback(this);
    }

    @Override
    public void detectLivess(int livessCode, byte[] cwLivessImage) {
        // Any verdict ends the current countdown and SDK watch before deciding what to do with it.
        cancelCountdown();
        sdk.cwStopLivess();
        // The image is stored under its code even when the verdict is ignored below.
        if (LivenessConfig.saveLivessImages) {
            LivenessConfig.livessImages.put(livessCode, cwLivessImage);
        }
        // Late verdicts after a result or while stopped must not move stepIndex.
        if (resultShown || paused) {
            return;
        }
        switch (livessCode) {
            // Codes 700 to 705 each count as the current action passing; any other code leaves
            // stepIndex unchanged and no new countdown starts.
            case 700:
                stepIndex++;
                advanceStep();
                break;
            case 701:
                stepIndex++;
                advanceStep();
                break;
            case 702:
                stepIndex++;
                advanceStep();
                break;
            case 703:
                stepIndex++;
                advanceStep();
                break;
            case 704:
                stepIndex++;
                advanceStep();
                break;
            case 705:
                stepIndex++;
                advanceStep();
                break;
            default:
                break;
        }

    }

    @Override
    public void detectFaceInfo(FaceInfo[] infos, int num) {
        // Only the first face in infos is checked.
        if (num > 0) {
            // In landscape any face starts the flow, as long as the intro delay has passed and no
            // action has begun.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (readyToDetect && stepIndex == 0) {
                    stepIndex++;
                    advanceStep();
                }
            } else {
                // In portrait the first face must lie inside the framing area before the first action starts.
                boolean withinLeft = infos[0].x > 72 ? true : false;
                boolean withinTop = infos[0].y > 24 ? true : false;
                boolean withinRight = infos[0].x + infos[0].width < 408 ? true : false;
                boolean withinBottom = infos[0].y + infos[0].height < 556.8 ? true : false;
                // Example: x 100, y 50, width 250, height 300 gives right edge 350 < 408 and
                // bottom 350 < 556.8, so the flow starts; x 60 fails the left test and nothing
                // happens until a later frame.
                if (readyToDetect && stepIndex == 0 && withinLeft && withinTop
                        && withinRight && withinBottom) {
                    stepIndex++;
                    advanceStep();
                }
            }
        }
    }

    /**
     * Plays once per session: idle is cleared so repeated calls do nothing until onResume or
     * resetSession sets it again.
     */
    final void playStartSound() {
        if (idle && sessionStarted) {
            idle = false;
            // Plays sample id 1 directly rather than looking it up in soundIds.
            streamId = 1;
            streamId = soundPool.play(streamId, 1, 1, 0, 0, 1);
            // MSG_READY three seconds later sets readyToDetect, the only way face detection can
            // start the first action.
            handler.sendEmptyMessageDelayed(MSG_READY, 3000);
        }
    }

    @SuppressLint("NewApi")
    private void loadSounds() {
        // Builds the same pool and map as onCreate; any IOException leaves soundIds null.
        soundIds = new HashMap<String, Integer>();
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        try {
            soundIds.put("main", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_main.mp3"), 1));
            soundIds.put("good", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_good.mp3"), 1));
            soundIds.put("mouth_open", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_mouth.mp3"), 1));
            soundIds.put("head_up", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_top.mp3"), 1));
            soundIds.put("head_down", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_down.mp3"), 1));
            soundIds.put("head_left", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_left.mp3"), 1));
            soundIds.put("head_right", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_right.mp3"), 1));
            soundIds.put("eye_blink", soundPool.load(getAssets().openFd("LiveSound/cloudwalk_live_eye.mp3"), 1));
        } catch (IOException e) {
            soundIds = null;
            e.printStackTrace();
        }
    }


    /**
     * Serves the prebuilt pages by position; instantiateItem adds the stored view and returns it
     * as its own key, so isViewFromObject is an identity check and destroyItem removes that same
     * view.
     */
    final class StepPagerAdapter extends PagerAdapter {

        private LiveActivity owner;
        private List<View> pageViews;

        public StepPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public final int getCount() {
            return pageViews.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Counts down one second per tick on the activity's handler and holds the activity weakly, so
     * a pending tick does not keep it alive and does nothing once it is gone.
     */
    final static class CountdownTask implements Runnable {

        private int remaining;
        boolean running;
        private final WeakReference<LiveActivity> activityRef;

        public CountdownTask(int seconds, LiveActivity activity) {
            running = true;
            remaining = seconds;
            activityRef = new WeakReference<LiveActivity>(activity);
        }

        private boolean isRunning() {
            return running;
        }

        public final void stop(boolean immediate) {
            running = false;
        }

        @Override
        public final void run() {
            LiveActivity owner = activityRef.get();
            // Each tick reports the current value, then decrements. Example with 3 seconds: ticks
            // send 3, 2, 1 and 0 at 0, 1, 2 and 3 s, and the last tick also sends result 710,
            // which handleResultCode treats as a failure.
            if (running && owner != null) {
                owner.handler.obtainMessage(MSG_PROGRESS, Integer.valueOf(remaining)).sendToTarget();
                remaining--;
                if (remaining >= 0) {
                    // Reposts whatever task owner.countdownTask holds at this moment.
                    owner.handler.postDelayed(owner.countdownTask, 1000);
                } else {
                    owner.handler.obtainMessage(MSG_RESULT, Integer.valueOf(710)).sendToTarget();
                }
            }
        }
    }

    /**
     * Turns a face comparison broadcast into a call to onFaceCompareResult on the enclosing
     * activity.
     */
    public final class ResultReceiver extends BroadcastReceiver {
        private LiveActivity owner;

        public ResultReceiver() {
            owner = LiveActivity.this;
        }

        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // A missing pass flag defaults to 6, a failure, and a missing score to 0.
            int isFaceComparePass = intent.getIntExtra("isFaceComparePass", 6);
            String faceSessionId = intent.getStringExtra("faceSessionId");
            String faceCompareTipMsg = intent.getStringExtra("faceCompareTipMsg");
            double faceCompareScore = intent.getDoubleExtra("faceCompareScore", 0);
            owner.onFaceCompareResult(isFaceComparePass, faceCompareScore, faceSessionId, faceCompareTipMsg);
        }
    }

    private void finishWithResult(boolean passed, double score, String sessionId, int resultCode) {
        // Clears every queued message and countdown runnable before the guard, so even a repeated
        // call stops pending steps.
        handler.removeCallbacksAndMessages(null);
        // Only the first result while resumed goes on; resultShown blocks the rest until a reset.
        if (resultShown || paused) {
            return;
        }
        resultShown = true;
        // With showResultTip the code chooses between success and a retry dialog; without it the
        // images are handed over and the activity finishes with no result code set, whatever the
        // outcome.
        if (LivenessConfig.showResultTip) {
            this.handleResultCode(resultCode);
        } else {

            if (LivenessConfig.imageCallback != null) {
                LivenessConfig.imageCallback.saveImages(LivenessConfig.bestFace, LivenessConfig.livessImages);
            }
            finish();
        }
    }

    private void handleResultCode(int resultCode) {
        // 5 (face comparison passed) and 718 (all actions passed) count as success: images go to
        // the callback and 200005 is returned. Every other code, such as 710 or 720, shows a
        // dialog with retry and back buttons.
        if (resultCode == 5 || resultCode == 718) {
            Toast.makeText(LiveActivity.this, "活体检测成功", Toast.LENGTH_SHORT).show();
            if (LivenessConfig.imageCallback != null) {
                LivenessConfig.imageCallback.saveImages(LivenessConfig.bestFace, LivenessConfig.livessImages);
            }
            setResult(200005);
            finish();
        } else {
            DialogUtils.showDialog(LiveActivity.this, "提示", "活体检测失败",
                    "重试", new RetryClickListener(this), "返回",
                    new BackClickListener(this));
        }
    }

    public final void onFaceCompareResult(int isFacePass, double score, String sessionId, String msg) {
        int resultCode;
        boolean live;
        // Maps the broadcast flag: 5 stays 5, 6 stays 6 and anything else becomes 7; only 5 is a
        // success in handleResultCode.
        if (5 == isFacePass) {
            live = true;
            resultCode = 5;
        } else if (6 == isFacePass) {
            live = false;
            resultCode = 6;
        } else {
            live = false;
            resultCode = 7;
        }
        // The waiting dialog is dismissed before the result is handled.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.finishWithResult(live, score, sessionId, resultCode);
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages
     * arriving after it is gone are dropped.
     */
    public static final class ActivityHandler extends Handler {
        private final WeakReference<LiveActivity> activityRef;

        public ActivityHandler(LiveActivity activity) {
            activityRef = new WeakReference<LiveActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            LiveActivity owner = activityRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case 101:
                        // A check at stepIndex 0 does nothing, which is how the 10 ms check queued
                        // at session start is ignored.
                        if (owner.stepIndex != 0) {

                            // Every page passed: save the best face and raise 718.
                            if (owner.passedSteps == owner.stepIndex) {
                                owner.saveBestFace();
                                owner.markFinished();
                                break;
                            }
                            // Starting the first action clears any best face kept from before.
                            if (owner.stepIndex == 1) {
                                owner.clearBestFace();
                            }

                            // Page n belongs to stepSequence.get(n - 1) because page 0 is the
                            // start page.
                            owner.startStep(stepSequence.get(owner.stepIndex - 1));
                        }
                        break;
                    case 106:
                        Integer progress = (Integer) msg.obj;
                        owner.progressBar.setProgress(progress);
                        break;
                    case 122:
                        // msg.obj must be an Integer result code.
                        owner.finishWithResult(false, 0, "", (Integer) msg.obj);
                        break;
                    case 124:
                        // Shows the page and prompt for the action about to start; MSG_STEP_CHECK
                        // follows later to start it.
                        owner.showStepView(stepSequence.get(owner.stepIndex - 1));
                        break;
                    case 125:
                        owner.readyToDetect = true;
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Each page also increments passedSteps, which is how it comes to equal the number of pages.
     */
    private void addPage(View v) {
        pages.add(v);
        passedSteps++;
    }

    /**
     * Fills the page at stepIndex for the given action code: finds its icon and hint, shows the
     * countdown ring full at actionTimeout, sets an animation and text, then scrolls the pager to
     * that page.
     */
    private void showStepView(int step) {
        View stepView = pages.get(stepIndex);
        hintView = (TextView) stepView.findViewById(33554953);
        iconView = (ImageView) stepView.findViewById(536879624);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(LivenessConfig.actionTimeout);
        progressBar.setProgress(LivenessConfig.actionTimeout);
        switch (step) {
            case 1000:
                // Turn animations are set only when a front camera was found; the text is set
                // either way, and otherwise the page keeps the icon it already had.
                if (hasFrontCamera == 1) {
                    // Two 1000 ms frames alternate the neutral head and the action pose;
                    // AnimationDrawable repeats by default, so it loops.
                    AnimationDrawable dra = new AnimationDrawable();
                    dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                    dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_left.png"), 1000);

                    iconView.setBackgroundDrawable(dra);
                    dra.start();
                }

                hintView.setText("向左缓慢转头");
                break;
            case 1001:
                if (hasFrontCamera == 1) {
                    AnimationDrawable dra = new AnimationDrawable();
                    dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                    dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_right.png"), 1000);
                    iconView.setBackgroundDrawable(dra);
                    dra.start();
                }

                hintView.setText("向右缓慢转头");
                break;
            case 1002:
                AnimationDrawable dra = new AnimationDrawable();
                dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                dra.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_up.png"), 1000);
                iconView.setBackgroundDrawable(dra);
                dra.start();
                hintView.setText("缓慢抬头");
                break;
            case 1003:
                AnimationDrawable darc = new AnimationDrawable();
                darc.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                darc.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_down.png"), 1000);
                iconView.setBackgroundDrawable(darc);
                darc.start();
                hintView.setText("缓慢点头");
                break;
            case 1004:
                AnimationDrawable darf = new AnimationDrawable();
                darf.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                darf.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_eye.png"), 1000);
                iconView.setBackgroundDrawable(darf);
                darf.start();
                hintView.setText("眨眼");
                break;
            case 1005:
                AnimationDrawable darm = new AnimationDrawable();
                darm.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head.png"), 1000);
                darm.addFrame(AssetImageUtil.loadDrawable(this, "LiveImage/head_mouth.png"), 1000);
                iconView.setBackgroundDrawable(darm);
                darm.start();
                hintView.setText("张嘴");
                break;
            default:
                break;
        }

        // Smooth scroll to the page; swiping is off, so this call is the only way the pager moves
        // forward.
        pager.setCurrentItem(stepIndex, true);

    }

}
