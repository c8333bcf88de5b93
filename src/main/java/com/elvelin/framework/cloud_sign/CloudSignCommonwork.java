/*
 * Holds the static steps of the cloud-signing flow, driven by a CloudSignCallback that supplies
 * the host activity and the known users and receives the results. checkFaceAndFindback fetches the
 * current msspId. findbackByUserList then either logs in that id or goes to enterprise recovery
 * when the id is unknown. Recovery runs face verification first, unless the caller is an
 * enterprise, and only then fetches the enterprise details. The rest of the file asks for runtime
 * permissions and shows authorization PDFs. A PDF is cached under a hash of its URL, then opened
 * in the app, shown as a path, or handed to an outside PDF reader. loginAccount is static shared
 * state, set on each login attempt before the request is sent.
 */
package com.elvelin.framework.cloud_sign;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.org.bjca.livecheckplugin.LivePluginInstance;
import cn.org.bjca.livecheckplugin.LiveResultCallBack;

import com.elvelin.framework.base.ActivityCallback;
import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.base.WeakRunnable;
import com.elvelin.framework.cloud_sign.Bean.CloudSignFaceResData;
import com.elvelin.framework.cloud_sign.Bean.CloudSignGetEpInfoRes;
import com.elvelin.framework.util.CommonUtils;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.vip.logistics.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CloudSignCommonwork {
    /**
     * Records the account of the most recent loginCloudSign call; it is set even if the sign-data
     * request later fails.
     */
    public static String loginAccount;

    /**
     * The host side of the flow, supplying the activity used for loading dialogs and the map of
     * known users, and receiving login and recovery results.
     */
    public interface CloudSignCallback {
        SuperActivity getSuperActivity();

        void onLogin(String account, String token);

        HashMap<String, String> getUserList();

        void findbackEnterpriseBySignet();

        void findbackEnterprise(String name, String idCardNumber, String enterpriseOrg);
    }

    public static void loginCloudSign(final String account, final CloudSignCallback callback) {
        loginAccount = account;

        // The fetched sign data is passed to onLogin as the token, next to the account that was
        // asked for.
        CloudSignApi.getSignData(new ActivityCallback<String>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
            @Override
            protected void handleResult(String signData) {
                callback.onLogin(account, signData);
            }
        });
    }

    //判断是否已经有了证书，没有先查找证书
    public static void checkFaceAndFindback(final boolean isEp, final CloudSignCallback callback) {
        // The resulting msspId goes straight to findbackByUserList, which decides between login
        // and recovery.
        CloudSignApi.getMsspId(false, new ActivityCallback<String>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
            @Override
            protected void handleResult(String msspId) {
                findbackByUserList(msspId, callback, isEp);
            }
        });
    }

    /**
     * Logs in only when the id is a key of getUserList; a null map, an empty map or a missing key
     * all lead to enterprise recovery. An empty msspId does nothing at all.
     */
    public static void findbackByUserList(String msspId, CloudSignCallback callback, boolean isEp) {
        if (!TextUtils.isEmpty(msspId)) {
            HashMap<String, String> userList = callback.getUserList();
            if (userList == null || userList.size() == 0) {
                findbackEnterpriseInfo(callback, isEp);
            } else {
                if (!userList.containsKey(msspId)) {
                    findbackEnterpriseInfo(callback, isEp);
                } else {
                    loginCloudSign(msspId, callback);
                }
            }
        }
    }

    /**
     * Runs only while the callback still has an activity. The result JSON counts as success when
     * errcode is "0".
     */
    public static void startLiveCheck2(final ActivityCallback<String> callback) {
        if (callback.getActivity() != null) {
            LivePluginInstance.getInstance().startLiveCheck(callback.getActivity(), 3, new LiveResultCallBack() {
                @Override
                public void onLiveResult(JSONObject jsonObject) {
                    String errcode = jsonObject.optString("errcode");
                    if ("0".equals(errcode)) {
                        String livebody = jsonObject.optString("data");
                        if (!TextUtils.isEmpty(livebody)) {
                            // Success with an empty data field delivers nothing, so the chain that
                            // follows does not go on.
                            callback.deliver(livebody);
                        }
                    } else {
                        String errmsg = jsonObject.optString("errmsg");
                        // On failure the plugin's errmsg is shown to the user, and nothing is
                        // delivered.
                        callback.showToast3(errmsg);
                    }
                }
            });
            // Logged right after the check starts, not when its result comes back.
            CloudSignApi.logApiCall("活体检测");
        }
    }

    /**
     * Asks for the phone-state and camera permissions together. The runnable runs only when both
     * are granted; otherwise a toast lists the denied permissions.
     */
    public static void requestLivePermissions(Context context, final WeakRunnable runnable) {
        Acp.getInstance(context)
                .request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        runnable.run();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.showToast("应用需要" + permissions.toString() + "权限才能使用云签章");
                    }
                });
    }

    /**
     * Enterprise callers go straight to the enterprise-info request. Everyone else must pass face
     * verification first.
     */
    public static void findbackEnterpriseInfo(final CloudSignCallback callback, boolean isEp) {
        if (isEp) {
            CloudSignApi.getEnterpriseInfo(new ActivityCallback<CloudSignGetEpInfoRes.Data>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
                @Override
                protected void handleResult(CloudSignGetEpInfoRes.Data data) {
                    callback.findbackEnterprise(data.name, data.idCardNumber, data.enterpriseorg);
                }
            });
        } else {
            startFaceVerify(new ActivityCallback<CloudSignFaceResData>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
                @Override
                protected void handleResult(CloudSignFaceResData data) {
                    // A false verification result ends the flow here, with no enterprise request
                    // and no callback.
                    if (data.result) {
                        CloudSignApi.getEnterpriseInfo(new ActivityCallback<CloudSignGetEpInfoRes.Data>(callback.getSuperActivity(), callback.getSuperActivity().getString(R.string.loading)) {
                            @Override
                            protected void handleResult(CloudSignGetEpInfoRes.Data data) {
                                callback.findbackEnterprise(data.name, data.idCardNumber, data.enterpriseorg);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Chains the live check into checkFace: the live-check data string is sent with the argument
     * 2, and checkFace reports to the given callback.
     */
    public static void startFaceVerify(final ActivityCallback<CloudSignFaceResData> callback) {
        startLiveCheck2(new ActivityCallback<String>(callback.getActivity(), null) {
            @Override
            protected void handleResult(String data) {
                CloudSignApi.checkFace(data, 2, callback);
            }
        });
    }

    /**
     * A null orderNo later opens PdfActivity rather than CloudSignPdfActivity, and signType 0 is
     * passed through to it.
     */
    public static void openAuthPdf(SuperActivity activity, final String url) {
        showPdfOpenChoice(activity, url, null, 0);
    }

    /**
     * Asks for storage permission, then lets the user pick how to open the PDF. The list index
     * becomes the type for showPdfFile: 0 opens in the app, 1 shows the path, and 2 falls to the
     * outside-reader branch.
     */
    public static void showPdfOpenChoice(final SuperActivity activity, final String url, final String orderNo, final int signType) {
        Acp.getInstance(activity)
                .request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        // One listener serves both the list and the confirm button, so
                        // selectedIndex, kept in this instance, carries the last tapped item to
                        // the confirm tap.
                        DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                            int selectedIndex = 0;

                            // which >= 0 为选中项，确定按钮回调为负值
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // List taps arrive as indexes 0 to 2, while the positive button
                                // arrives as DialogInterface.BUTTON_POSITIVE, which is negative.
                                if (which >= 0) {
                                    selectedIndex = which;
                                } else {
                                    downloadAndShowPdf(activity, url, selectedIndex, orderNo, signType, new ActivityDownloadCallback(activity));
                                }
                            }
                        };
                        new AlertDialog.Builder(activity)
                                .setTitle("选择打开方式")
                                .setSingleChoiceItems(new String[]{"直接打开(无盖章)", "显示PDF路径", "第三方软件打开(盖章)"}, 0, choiceListener)
                                .setPositiveButton(R.string.confirm, choiceListener)
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.showToast("应用需要" + permissions.toString() + "权限才能使用签收功能");
                    }
                });
    }

    /**
     * The cache file name is the MD5 of the URL plus .pdf in the cache dir, so the same URL reuses
     * an earlier download. A cached file is shown at once and the caller's callback is never
     * called.
     */
    public static void downloadAndShowPdf(Activity activity, String url, final int type, final String orderNo, final int signType, final cn.finalteam.okhttpfinal.b callback) {
        // The download listener holds the activity only weakly, so a slow download does not keep a
        // closed activity in memory.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        try {
            final File file = new File(activity.getCacheDir(), CommonUtils.md5(url) + ".pdf");
            if (file.exists()) {
                showPdfFile(weakActivity.get(), file, type, orderNo, signType);
            } else {
                // Each library callback is forwarded to the caller's callback when one is given.
                downloadFile(url, file, new cn.finalteam.okhttpfinal.b() {
                    @Override
                    public void a() {
                        if (callback != null) callback.a();
                    }

                    @Override
                    public void a(int progress, long speed) {
                        if (callback != null) callback.a(progress, speed);
                    }

                    @Override
                    public void b() {
                        if (callback != null) callback.b();
                    }

                    @Override
                    public void c() {
                        // Only the c callback leads to showing the file, and only if the activity
                        // has not been collected yet.
                        if (callback != null) callback.c();
                        if (weakActivity.get() != null) {
                            showPdfFile(weakActivity.get(), file, type, orderNo, signType);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here, including one from building the file name, is only printed, so
            // the caller gets no callback.
            e.printStackTrace();
        }
    }

    /**
     * Same as downloadAndShowPdf, but behind a storage permission request; the caller picks the
     * open type directly, with no choice dialog.
     */
    public static void requestPdfDownload(final Activity activity, final String url, final int type, final String orderNo, final int signType, final cn.finalteam.okhttpfinal.b callback) {
        Acp.getInstance(activity)
                .request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        downloadAndShowPdf(activity, url, type, orderNo, signType, callback);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtils.showToast("应用需要" + permissions.toString() + "权限才能使用此功能");
                    }
                });
    }

    // type 0、10：应用内打开（10 同时关闭当前页面）；1：显示路径；其他：第三方软件打开
    private static void showPdfFile(Activity activity, final File file, int type, String orderNo, int signType) {
        // A null orderNo picks the plain PdfActivity, and any other value picks
        // CloudSignPdfActivity; orderNo and signType are passed as extras either way.
        if (type == 0 || type == 10) {
            activity.startActivity(new Intent(activity, orderNo == null ? PdfActivity.class : CloudSignPdfActivity.class)
                    .putExtra("data", file.getAbsolutePath()).putExtra("title", "授权函件")
                    .putExtra("orderNo", orderNo)
                    .putExtra("signType", signType));
            if (type == 10) {
                activity.finish();
            }
        } else if (type == 1) {
            new AlertDialog.Builder(activity)
                    .setTitle("授权函件PDF路径")
                    .setMessage(file.getAbsolutePath())
                    .setPositiveButton(R.string.confirm, null)
                    .show();
        } else {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.addCategory(Intent.CATEGORY_DEFAULT);
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws. The read-permission flag lets the outside app open the content URI.
            target.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/pdf");

            List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_ALL);
            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                ToastUtils.showToast("没有找到可以阅读PDF的APP");
            } else {
                // When only one app can open the PDF it starts directly; two or more get a
                // chooser, and none gets a toast.
                if (resolveInfoList.size() == 1) {
                    activity.startActivity(target);
                } else {
                    activity.startActivity(Intent.createChooser(target, "选择阅读PDF的APP"));
                }
            }
        }
    }

    static void downloadFile(String url, File localFile, cn.finalteam.okhttpfinal.b callback) {
        // Passes the URL, target file and callback straight to the okhttpfinal library call.
        cn.finalteam.okhttpfinal.d.a(url, localFile, callback);
    }
}
