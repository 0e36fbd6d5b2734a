/*
 * Before permissions are requested, lists each distinct permission group that has a configured
 * name and purpose in one non-cancelable alert, then calls back when the user confirms. Each
 * permission is mapped to its group, and the group is looked up in the SDK's privacy permission
 * map.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请权限前的说明弹窗，列出即将申请的权限组及用途，点击按钮后回调
 */
public class PermissionRemindDialog {

    public void show(Activity activity, String[] permissions, final Callable onDone) {
        // The map is keyed by the group names that PermissionUtil returns. Groups missing from it
        // are left out of the text.
        Map<String, PrivacyPermissionBean> permissionMap = SdkConfigManager.getInstanse().getPrivacyPermissionMap(activity);
        StringBuilder msg = new StringBuilder(ResUtil.getString(activity, "lt_permission_remind_msg"));
        List<String> groups = new ArrayList<>();
        for (String permission : permissions) {
            // Several permissions of one group map to the same key, so the groups list below
            // catches the repeats.
            String group = PermissionUtil.getPermissionByDangerous(activity, permission);
            PrivacyPermissionBean bean = permissionMap.get(group);
            // 同一权限组只说明一次，没有配置说明的权限组不列出
            if (bean == null || groups.contains(group)) {
                continue;
            }
            groups.add(group);
            // Each group adds one line, "name：purpose", under the opening text. If no group
            // matches, only the opening text is shown.
            msg.append("\n").append(bean.getmPerName()).append("：").append(bean.getmPerDesc());
        }
        new CustomAlertDialog(activity)
                .setTitle(ResUtil.getString(activity, "lt_remind_text"))
                .setMessage(msg.toString())
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(activity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDone != null) {
                            // The callback receives null; it is only a signal that the user
                            // confirmed.
                            onDone.call(null);
                        }
                    }
                })
                .create()
                .show();
    }
}
