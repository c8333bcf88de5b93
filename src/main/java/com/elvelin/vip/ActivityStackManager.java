/*
 * Tracks live activities in one static Stack shared by every caller of the lazily created
 * singleton, so that groups of screens can be closed together. Activities are pushed as they are
 * added, can be moved to the top by class name, and leave the stack either silently through
 * unregister or with finish(). Bulk helpers finish every tracked activity or all but one class,
 * and both the exit and restart paths begin by finishing all tracked activities.
 */
package com.elvelin.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.elvelin.framework.util.LogUtil;

import java.util.Stack;

public class ActivityStackManager {
    private String tag = getClass().getSimpleName();

    private static ActivityStackManager instance;
    /**
     * Public and static, and null until the first addActivity call, so readers must allow for a
     * missing stack.
     */
    public static Stack<Activity> activities;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity 要添加的activity
     */
    public void addActivity(Activity activity) {
        // The stack is created here on first use; the methods that check for null rely on this.
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
        if (activities != null) {
            // Logs the stack from bottom to top as simple class names, for example "A>B>C>".
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < activities.size(); i++) {
                stringBuffer.append(activities.get(i).getClass().getSimpleName() + ">");
            }
            LogUtil.log(tag, "addActivity: " + stringBuffer.toString());
        }
    }

    /**
     * 添加单例的Activity到栈中
     *
     * @param activityName string activity name to add to stack
     */
    public void addSingleInstanceActivity(String activityName) {
        Activity tempActivity = null;
        if (activities != null) {
            for (int i = 0; i < activities.size(); i++) {
                // Matches on the full class name from getName(), not the simple name used in the
                // logs. With a stack A, B, C and B requested, B is taken out and pushed back,
                // giving A, C, B.
                if (activities.get(i).getClass().getName().equals(activityName)) {
                    tempActivity = activities.get(i);
                    activities.remove(i);
                }
            }
            // Nothing is added when no tracked activity matches, so this only reorders and never
            // registers a new entry.
            if (tempActivity != null) {
                activities.add(tempActivity);
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < activities.size(); i++) {
                    stringBuffer.append(activities.get(i).getClass().getSimpleName() + ">");
                }
                LogUtil.log(tag, "addSingleInstanceActivity: " + stringBuffer.toString());
            }
        }
    }

    /**
     * 结束指定的activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish() so the stack no longer lists an activity that is closing.
            activities.remove(activity);
            activity.finish();
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < activities.size(); i++) {
            stringBuffer.append(activities.get(i).getClass().getSimpleName() + ">");
        }
        LogUtil.log(tag, "finishActivity: " + stringBuffer.toString());
    }

    /**
     * 从容器中移除已销毁的Activity
     */
    public void unregister(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    /**
     * 结束除指定类名外的所有Activity
     */
    public void finishAllExcept(String activityName) {
        if (activities == null) {
            return;
        }
        // Walks from the top down so that remove(i) only shifts entries already visited. For A, B,
        // C keeping B: i=2 finishes C, i=1 keeps B, i=0 finishes A, leaving only B.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.getClass().getName().equals(activityName)) {
                activities.remove(i);
                activity.finish();
            }
        }
    }

    /**
     * 结束所有的Activity
     */
    public void finishAllActivities() {
        if (activities == null) {
            return;
        }
        if (activities.size() == 0) {
            return;
        }
        // The loop only calls finish() and removes nothing, so indexes stay valid; the stack is
        // emptied in one step afterwards.
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            if (activities.get(i) != null) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            finishAllActivities();
            // Kills the process after finishing has been requested; any exception on the way is
            // printed and swallowed.
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重启应用程序
     */
    public void restartApp(Context context) {
        finishAllActivities();
        // Relaunches the package's launcher activity with FLAG_ACTIVITY_CLEAR_TOP once the tracked
        // activities have been finished.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
