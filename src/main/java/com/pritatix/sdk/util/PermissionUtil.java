/*
 * Works out which Android runtime permissions the app still needs, asks the user through system
 * requests or SDK dialogs, and sends the outcome back to caller callbacks. Every requestPermission
 * overload ends in one method. That method turns a bitmask request code into permission names and
 * drops those already granted or not declared in the manifest. It stores the code, message and
 * callbacks in static fields, then asks the system either directly or after a dialog. The host
 * Activity must forward onRequestPermissionsResult here; on denial it either asks again after a
 * rationale dialog or sends the user to the app settings screen. showPrivacyPermissionTip is a
 * separate path that shows one confirmation dialog per unprompted permission group and reports
 * agreed and disagreed lists once every dialog is answered.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.view.CustomAlertDialog;
import com.pritatix.sdk.view.PermissionConfirmDialog;
import com.pritatix.sdk.view.PermissionRemindDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * 权限工具类
 **/
public class PermissionUtil {
    /**
     * Log tag passed to BaseUtil when logging.
     */
    private static final String TAG = "com.pritatix.sdk";

    /**
     * Code for RECORD_AUDIO permission
     */
    public static final int CODE_RECORD_AUDIO = 0x0001;

    /**
     * Code for GET_ACCOUNTS permission
     */
    public static final int CODE_GET_ACCOUNTS = 0x0002;

    /**
     * Code for READ_PHONE_STATE permission
     */
    public static final int CODE_READ_PHONE_STATE = 0x0004;

    /**
     * Code for CALL_PHONE permission
     */
    public static final int CODE_CALL_PHONE = 0x0008;

    /**
     * Code for CAMERA permission
     */
    public static final int CODE_CAMERA = 0x0010;

    /**
     * Code for ACCESS_FINE_LOCATION permission
     */
    public static final int CODE_ACCESS_FINE_LOCATION = 0x0020;

    /**
     * Code for ACCESS_COARSE_LOCATION permission
     */
    public static final int CODE_ACCESS_COARSE_LOCATION = 0x0040;

    /**
     * Code for READ_EXTERNAL_STORAGE permission
     */
    public static final int CODE_READ_EXTERNAL_STORAGE = 0x0080;

    /**
     * Code for WRITE_EXTERNAL_STORAGE permission
     */
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 0x0100;

    /**
     * Code for SEND_SMS permission
     */
    public static final int CODE_SEND_SMS = 0x0200;

    /**
     * Code for multi permissions
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Full permission names; requestPermissions lists them in the same order as the CODE_ bit
     * constants above.
     */
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";

    /**
     * Index i is picked when bit i of a request code is set, so CODE_CAMERA (0x0010, bit 4)
     * selects index 4, CAMERA. Reordering this array changes which permission every code asks for.
     * CODE_MULTI_PERMISSION (100, binary 1100100) sets bits 2, 5 and 6, which select
     * READ_PHONE_STATE, ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
     */
    private static final String[] requestPermissions = {
            PERMISSION_RECORD_AUDIO,
            PERMISSION_GET_ACCOUNTS,
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_CALL_PHONE,
            PERMISSION_CAMERA,
            PERMISSION_ACCESS_FINE_LOCATION,
            PERMISSION_ACCESS_COARSE_LOCATION,
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
            PERMISSION_SEND_SMS,
    };

    /**
     * Callbacks of the latest request that actually reached the system; each new request
     * overwrites them, so only one outstanding request can be routed at a time.
     */
    private static PermissionGrant mPermissionGrant;
    private static PermissionDenied mPermissionDenied;

    /**
     * onRequestPermissionsResult compares incoming codes against this value. mMessage is used as
     * the prefix of the follow-up dialog text after a denial.
     */
    private static int mRequestCode;
    private static String mMessage = null;
    /**
     * Request code used when opening the app settings screen. It is updated on every call to the
     * main requestPermission, and stays 0 until then.
     */
    private static int mGotoSetCode = 0;

    /**
     * Permission check result，Agree
     */
    public static final String AGREE_PERMISSION = "AGREE";
    /**
     * Result of permission inspection ，Disagree
     */
    public static final String DISAGREE_PERMISSION = "DISAGREE";


    /**
     * Permission groups used by both group lookups. A permission is checked against the groups in
     * a fixed order (PHONE, STORAGE, LOCATION, MICROPHONE, CAMERA, CONTACTS, SMS, CALENDAR,
     * SENSORS), and the first match decides its group name.
     */
    private static final String[] PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] MICROPHONE = {
            Manifest.permission.RECORD_AUDIO
    };
    private static final String[] CAMERA = {
            Manifest.permission.CAMERA
    };

    /**
     * GET_ACCOUNTS is counted in the CONTACTS group here, so it reports as "CONTACTS".
     */
    private static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    private static final String[] SMS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };

    private static final String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    private static final String[] SENSORS = {
            Manifest.permission.BODY_SENSORS
    };

    /**
     * Read a file from assets
     *
     * @param fileName asset file name
     * @return file content
     */
    public static String readJsonFile(String fileName, Context context) {
        // Lines are appended without separators, so the returned text loses its line breaks, which
        // does not affect JSON parsing.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (Exception e) {
            // On any failure, such as a missing asset, the text read so far is returned, possibly
            // an empty string rather than null.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Reads a file-system path instead of an asset. Unlike the asset version it returns null on
     * failure and keeps line breaks.
     */
    public static String readJsonFile(String filename) {
        FileReader fileReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            File file = new File(filename);
            fileReader = new FileReader(file);
            inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            // Reads one decoded UTF-8 character at a time until the end of the stream (-1).
            while ((ch = inputStreamReader.read()) != -1) {
                sb.append((char) ch);
            }
            fileReader.close();
            inputStreamReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用的危险权限
     *
     * @param context applicationContext
     * @return
     */
    public static String getDangerousPermissions(Context context) {
        List<String> list = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        try {
            // Lists every permission declared in the app's own manifest, not only the granted
            // ones.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permission = packageInfo.requestedPermissions;
            BaseUtil.d(TAG, Arrays.asList(permission).toString());
            if (permission != null) {
                // Each declared permission adds the name of its first matching group; permissions
                // outside all groups add nothing.
                for (String s : permission) {
                    if (Arrays.asList(PHONE).contains(s)) {
                        list.add("PHONE");
                    } else if (Arrays.asList(STORAGE).contains(s)) {
                        list.add("STORAGE");
                    } else if (Arrays.asList(LOCATION).contains(s)) {
                        list.add("LOCATION");
                    } else if (Arrays.asList(MICROPHONE).contains(s)) {
                        list.add("MICROPHONE");
                    } else if (Arrays.asList(CAMERA).contains(s)) {
                        list.add("CAMERA");
                    } else if (Arrays.asList(CONTACTS).contains(s)) {
                        list.add("CONTACTS");
                    } else if (Arrays.asList(SMS).contains(s)) {
                        list.add("SMS");
                    } else if (Arrays.asList(CALENDAR).contains(s)) {
                        list.add("CALENDAR");
                    } else if (Arrays.asList(SENSORS).contains(s)) {
                        list.add("SENSORS");
                    }
                }
            }

            // Removes duplicates through a HashSet, so two STORAGE permissions give one "STORAGE".
            // The resulting order follows set iteration, not manifest order.
            Set<String> set = new HashSet<>(list);
            list.clear();
            list.addAll(set);

            // Joins with a trailing comma, for example "CAMERA,STORAGE,", which the final
            // substring trims to "CAMERA,STORAGE".
            for (String s : list) {
                buffer.append(s + ",");
            }

            String per = buffer.toString();
            // No dangerous permission declared gives an empty string.
            if (TextUtils.isEmpty(per))
                return "";

            return per.substring(0, per.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the package lookup or processing throws; callers get "" in that case too.
        return "";
    }


    /**
     * Get the dangerous permission group of a permission
     *
     * @param context    Application Context
     * @param permission
     * @return
     */
    public static String getPermissionByDangerous(Context context, String permission) {
        try {
            // A value PreCheck considers blank skips the lookup and returns "", as does any
            // permission outside the known groups. showPrivacyPermissionTip uses this result as
            // both a preference key and a map key.
            if (!PreCheck.isAnyBlank(permission)) {
                if (Arrays.asList(PHONE).contains(permission)) {
                    return "PHONE";
                } else if (Arrays.asList(STORAGE).contains(permission)) {
                    return "STORAGE";
                } else if (Arrays.asList(LOCATION).contains(permission)) {
                    return "LOCATION";
                } else if (Arrays.asList(MICROPHONE).contains(permission)) {
                    return "MICROPHONE";
                } else if (Arrays.asList(CAMERA).contains(permission)) {
                    return "CAMERA";
                } else if (Arrays.asList(CONTACTS).contains(permission)) {
                    return "CONTACTS";
                } else if (Arrays.asList(SMS).contains(permission)) {
                    return "SMS";
                } else if (Arrays.asList(CALENDAR).contains(permission)) {
                    return "CALENDAR";
                } else if (Arrays.asList(SENSORS).contains(permission)) {
                    return "SENSORS";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For privacy declaration, call this method directly to view individual permissions
     *
     * @param context      Application Context,context
     * @param permissions    Permission list
     * @param agreeCallBack
     */
    public static void showPrivacyPermissionTip(Context context, final String[] permissions, final Callable agreeCallBack) {
        // Passing a null message makes each dialog show its group's own description from the
        // privacy map.
        showPrivacyPermissionTip(context, null, permissions, agreeCallBack);
    }

    /**
     * For privacy declaration, call this method directly to view individual permissions
     *
     * @param context      Application Context,context
     * @param message        Privacy statement message body
     * @param permissions    Permission list
     * @param agreeCallBack
     */

    public static void showPrivacyPermissionTip(Context context, String message, final String[] permissions, final Callable agreeCallBack) {
        // With nothing to check, the callback receives null rather than a result map, so callers
        // must handle both.
        if (permissions == null || permissions.length <= 0) {
            BaseUtil.logErrorMsg(TAG, "======= permissions is null ======");
            if (agreeCallBack != null) {
                agreeCallBack.call(null);
            }
            return;
        }
        // Used only as a counter of open dialogs: one push after each dialog is shown, one pop per
        // answer. The callback fires when it returns to zero.
        final Stack<Integer> nums = new Stack<>();   //The stack used to process the state is initially empty
        final List<String> acceptedPerms = new ArrayList<>();
        final List<String> disagreedPerms = new ArrayList<>();
        // One map shared by the loop and every dialog listener, holding AGREE and DISAGREE arrays.
        final Map<String, String[]> result = new HashMap<>();

        // Below 6.0 does not require authorization, and the pop-up window processes the callback here
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (agreeCallBack != null) {
                acceptedPerms.addAll(Arrays.asList(permissions));
                result.put(AGREE_PERMISSION, acceptedPerms.toArray(new String[permissions.length]));
                result.put(DISAGREE_PERMISSION, disagreedPerms.toArray(new String[disagreedPerms.size()]));
                agreeCallBack.call(result);
            }
            return;
        }

        for (final String permission : permissions) {
            if (!hasPermission(context, permission)) {
                String permissionType = getPermissionByDangerous(context, permission);
                // Per-group flag in SharedPreferences, default false. A true flag skips the dialog
                // and counts the permission as agreed; this method only reads the flag.
                boolean alreadyPrompted = (Boolean) SharedPreferencesUtil.get(context, permissionType, false);
                if (!alreadyPrompted) {
                    // Dialog content comes from the SDK config, keyed by group name such as
                    // "CAMERA".
                    Map<String, PrivacyPermissionBean> permissionMap = SdkConfigManager.getInstanse().getPrivacyPermissionMap(context);
                    final PermissionConfirmDialog dialog = new PermissionConfirmDialog(context);
                    PrivacyPermissionBean privacyPermission = permissionMap.get(permissionType);
                    // A group with no configured entry gets no dialog and is counted as agreed.
                    if (privacyPermission != null) {
                        dialog.setTitle(ResUtil.getString(context, "lt_remind_text"));
                        dialog.setIcon(privacyPermission.getmIcon());
                        // A caller-supplied message replaces the description in every dialog shown
                        // during this call.
                        if (TextUtils.isEmpty(message)) {
                            dialog.setMsg(privacyPermission.getmPerDesc());
                        } else {
                            dialog.setMsg(message);
                        }

                        PermissionConfirmDialog.PermissionTipListener listener = new PermissionConfirmDialog.PermissionTipListener() {
                            @Override
                            public void confirm() {
                                // Each answer closes one dialog. Example: for A (granted), B and C
                                // (both needing dialogs), the count reaches 2 during the loop. The
                                // check after the loop does nothing, the first answer brings it to
                                // 1, and the second brings it to 0 and delivers A plus B and C
                                // split by the answers.
                                nums.pop();
                                acceptedPerms.add(permission);
                                if (nums.size() == 0 && agreeCallBack != null) {
                                    result.put(AGREE_PERMISSION, acceptedPerms.toArray(new String[acceptedPerms.size()]));
                                    result.put(DISAGREE_PERMISSION, disagreedPerms.toArray(new String[disagreedPerms.size()]));
                                    agreeCallBack.call(result);
                                }
                            }

                            @Override
                            public void cancle() {
                                // A cancelled dialog puts its permission in the disagreed list; it
                                // still counts toward closing the batch.
                                nums.pop();
                                disagreedPerms.add(permission);
                                if (nums.size() == 0 && agreeCallBack != null) {
                                    result.put(AGREE_PERMISSION, acceptedPerms.toArray(new String[acceptedPerms.size()]));
                                    result.put(DISAGREE_PERMISSION, disagreedPerms.toArray(new String[disagreedPerms.size()]));
                                    agreeCallBack.call(result);
                                }
                            }
                        };
                        dialog.setListener(listener);

                        dialog.show();
                        // Pushed after show so the check after the loop sees this dialog as still
                        // open and does not deliver early.
                        nums.push(1);
                        continue;
                    } else {
                        acceptedPerms.add(permission);
                    }
                } else {
                    //When it has been prompted before, it is automatically added as an authorized permission
                    acceptedPerms.add(permission);
                }

            } else {
                //已经授权，添加到同意列表中
                acceptedPerms.add(permission);
            }
        }

        // Delivers immediately when no dialog was opened, for example when every permission is
        // already granted or already prompted.
        if (nums.size() == 0 && agreeCallBack != null) {
            result.put(AGREE_PERMISSION, acceptedPerms.toArray(new String[acceptedPerms.size()]));
            result.put(DISAGREE_PERMISSION, disagreedPerms.toArray(new String[disagreedPerms.size()]));
            agreeCallBack.call(result);
        }
    }

    /**
     * Judge whether to have corresponding permissions
     *
     * @param context
     * @param permission
     * @return
     */
    private static boolean hasPermission(Context context, String permission) {
        // Checks the current process, which is the app itself here, and compares with
        // PERMISSION_GRANTED.
        int perm = context.checkCallingOrSelfPermission(permission);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param grant       This method is called when permission is enabled
     * @param showTipsDialogWhich 1：显示权限说明弹窗 2：显示提示对话框
     * @param gotoSetCode         前往设置页面时使用的requestCode
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant, int showTipsDialogWhich, int gotoSetCode) {
        // No denial callback, so a denial always goes to the rationale or settings dialogs.
        requestPermission(activity, requestCode, message, showTipsDialogWhich, gotoSetCode, grant, null);
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param grant
     * @param showTipsDialogWhich 1：显示权限说明弹窗 2：显示提示对话框
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant, int showTipsDialogWhich) {
        // Settings request code defaults to 0.
        requestPermission(activity, requestCode, message, grant, showTipsDialogWhich, 0);
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param grant       This method is called when permission is enabled
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant) {
        // Mode 0 asks the system directly, without an explanatory dialog.
        requestPermission(activity, requestCode, message, grant, 0, 0);
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param grant       This method is called when permission is enabled
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant, PermissionDenied permissionDenied) {
        // Direct request with a denial callback that can take over denial handling.
        requestPermission(activity, requestCode, message, 0, 0, grant, permissionDenied);
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param showTipsDialogWhich 1：显示权限说明弹窗 2：显示提示对话框
     * @param grant               This method is called when permission is enabled
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, int showTipsDialogWhich, PermissionGrant grant, PermissionDenied permissionDenied) {
        requestPermission(activity, requestCode, message, showTipsDialogWhich, 0, grant, permissionDenied);
    }

    /**
     * Requesting permissions
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param showTipsDialogWhich 1：显示权限说明弹窗 2：显示提示对话框
     * @param gotoSetCode         前往设置页面时使用的requestCode
     * @param grant               This method is called when permission is enabled
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, int showTipsDialogWhich, int gotoSetCode, PermissionGrant grant, PermissionDenied permissionDenied) {
        // Only reorders the arguments into the main method's parameter order.
        requestPermission(activity, requestCode, message, grant, permissionDenied, showTipsDialogWhich, gotoSetCode);
    }


    /***
     * method desc：requestPermission
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param grant               This method is called when permission is enabled
     * @param showTipsDialogWhich 0:直接申请权限不弹窗提示  1：显示权限说明弹窗 2：显示提示对话框
     * @param gotoSetCode         前往设置页面时使用的requestCode
     */
    public static void requestPermission(final Activity activity, final int requestCode, String message, PermissionGrant grant, PermissionDenied permissionDenied, int showTipsDialogWhich, int gotoSetCode) {
        // Runtime permissions apply only from Android 6.0 and when the app targets at least that
        // level; otherwise grant runs at once, so it must not be null here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            grant.onPermissionGranted(requestCode);
            return;
        }

        if (activity == null) {
            return;
        }

        // Stored before any filtering, so it changes even when nothing ends up being requested.
        mGotoSetCode = gotoSetCode;
        List<String> permissionList = new ArrayList<>();
        // Only the low ten bits are read, one per array entry. For example, 0x0030 sets bits 4 and
        // 5 and yields CAMERA and ACCESS_FINE_LOCATION.
        for (int i = 0; i < requestPermissions.length; i++) {
            if (((requestCode >> i) & 0x0001) == 1) {
                permissionList.add(requestPermissions[i]);
            }
        }
        List<String> acquiredPermissionList = null;
        try {
            // Declared permissions from the manifest. If the lookup throws, the list stays null
            // and the loop below removes every permission, so grant runs immediately.
            acquiredPermissionList = Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keep only permissions that are declared in the manifest and not yet granted
        for (Iterator<String> iterator = permissionList.iterator(); iterator.hasNext(); ) {
            String s = iterator.next();
            // A permission is dropped if it is already granted or not declared. Requesting an
            // undeclared permission would never be granted, so it is skipped rather than reported
            // as denied.
            if ((PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(s))
                    || (null == acquiredPermissionList) || !acquiredPermissionList.contains(s)) {
                iterator.remove();
            }
        }

        if (permissionList.size() > 0) {
            final String[] permissions = new String[permissionList.size()];
            int i = 0;
            for (String s : permissionList) {
                permissions[i++] = s;
            }
            // Request state is stored only when the system is actually asked, so the result
            // callback knows which request and callbacks to serve.
            mRequestCode = requestCode;
            mMessage = message;
            mPermissionGrant = grant;
            mPermissionDenied = permissionDenied;
            // Mode 1 asks the system only after the PermissionRemindDialog invokes its callback.
            if (showTipsDialogWhich == 1) {
                //自定义提示弹窗
                new PermissionRemindDialog().show(activity, permissions, new Callable() {
                    @Override
                    public void call(Object obj) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                });
            } else if (showTipsDialogWhich == 2) {
                // 在弹窗内申请权限
                new CustomAlertDialog(activity)
                        .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                        .setMessage(ResUtil.getString(activity, "lt_request_permission_msg"))
                        .setCancelable(false)
                        .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.requestPermissions(permissions, requestCode);
                            }
                        })
                        .create()
                        .show();
            } else {
                // 直接申请权限，不弹窗口提示
                activity.requestPermissions(permissions, requestCode);
            }

        } else {
            // Nothing left to ask, so grant runs synchronously and the stored callbacks stay
            // unchanged.
            grant.onPermissionGranted(requestCode);
        }
    }

    /**
     * Request permission callback
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes, including ones from other components, are ignored.
        if (requestCode == mRequestCode) {
            // Every entry must be granted; a single denial makes the whole request denied. An
            // empty grantResults array leaves granted as true.
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                if (mPermissionGrant != null) {
                    mPermissionGrant.onPermissionGranted(requestCode);
                }
            } else {
                // A denial callback returning true takes over and skips the built-in dialogs
                // below.
                if (mPermissionDenied != null && mPermissionDenied.onPermissionDenied(requestCode)) {
                    return;
                }
                // The rationale dialog is used only if every permission can still show one. One
                // permission denied with "don't ask again" leads to the settings path instead.
                boolean canShowRationale = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        canShowRationale = false;
                    }
                }
                if (canShowRationale) {
                    // Re-asks with the same code, so the next answer comes back through this
                    // method again.
                    showRationale(activity, requestCode, mMessage, permissions);
                } else {
                    // The game name from the properties file replaces the "XXX" placeholder in the
                    // settings message, which is appended to the stored message.
                    String gameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
                    gotoPermissionSettingRemind(activity, mMessage + ResUtil.getString(activity, "lt_set_permission_msg").replace("XXX", gameName), permissions);
                }
            }
        }
    }

    /**
     * Show permissions dialog box
     *
     * @param activity
     * @param requestCode
     * @param message
     * @param permissions
     */
    public static void showRationale(final Activity activity, final int requestCode, String message, final String[] permissions) {
        // The positive button repeats the same system request with the same code and permissions.
        showPermissionsMessage(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestPermissions(permissions, requestCode);
            }
        });
    }

    /**
     * Show the same type of permission dialog
     *
     * @param context
     * @param message
     * @param listener
     */
    private static void showPermissionsMessage(final Activity context, String message, DialogInterface.OnClickListener listener) {
        // The dialog is cancelable, and a cancel button is added. Only the two buttons lead
        // anywhere, and the cancel button ends the app.
        new CustomAlertDialog(context)
                .setTitle(ResUtil.getString(context, "lt_remind_text"))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(ResUtil.getString(context, "lt_confirm_text"), listener)
                .setNegativeButton(ResUtil.getString(context, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing the permission terminates the whole process rather than just
                        // closing the dialog.
                        Process.killProcess(Process.myPid());
                    }
                })
                .create()
                .show();
    }

    /**
     * Global Floating Window Permissions
     *
     * @param activity
     */
    public static void checkDrawOverlays(Activity activity) {
        // The overlay settings screen opens only when overlays are not yet allowed, with request
        // code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1);
            }
        }
    }

    public static void checkWriteSetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the write-settings screen on Android 6.0 and above without checking first,
            // with request code 2.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())), 2);
        }
    }

    /**
     * Jump to system permission settings interface
     *
     * @param activity
     */
    public static void gotoPermissionSetting(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Uses the settings code stored by the last requestPermission call, or 0 before any
            // call. On return the app must check again itself.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())), mGotoSetCode);
        }
    }

    /**
     * Cue permission function
     *
     * @param message
     */
    public static void gotoPermissionSettingRemind(final Activity activity, String message, final String[] permissions) {
        // The positive button opens the app's settings page and shows a short toast.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoPermissionSetting(activity);
                Toast.makeText(activity, ResUtil.getString(activity, "lt_request_permission_msg2"), Toast.LENGTH_SHORT).show();
            }
        };
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(ResUtil.getString(activity, "lt_setting_text"), listener)
                .setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the rationale dialog, cancelling kills the process.
                        Process.killProcess(Process.myPid());
                    }
                })
                .create()
                .show();
    }

    /**
     * Permission success interface
     */
    public interface PermissionGrant {
        /**
         * Receives the original bitmask request code, in the shown code either right away or after
         * all requested permissions are granted.
         */
        void onPermissionGranted(int requestCode);
    }

    /**
     * Return true to handle the denial yourself; false lets the built-in rationale or settings
     * dialogs run.
     */
    public interface PermissionDenied {
        boolean onPermissionDenied(int requestCode);
    }
}
