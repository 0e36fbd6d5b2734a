/*
 * Keeps a process-wide stack of dialogs so only the top one is visible. push hides the current top
 * before showing the new dialog, pop dismisses the top and redisplays the one beneath it, and
 * onStart re-hides everything under the top. Every method is synchronized on the single instance
 * that getInstance creates lazily.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.os.Build;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogStack {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DialogStack _instance = null;

    public static DialogStack getInstance() {
        if (_instance == null) {
            synchronized (DialogStack.class) {
                if (_instance == null) {
                    _instance = new DialogStack();
                }
            }
        }
        return _instance;
    }

    private List<IDialog> dialogStack = new ArrayList<IDialog>();

    private DialogStack() {}

    public synchronized void push(IDialog dialog, Activity activity) {
        // push does nothing if the activity is destroyed (checked only on API 17 and later, where
        // isDestroyed exists), if the dialog is null or if it is already in the stack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;
        if (dialog == null) return;
        int size = dialogStack.size();
        if (size > 0) {
            if (dialogStack.contains(dialog)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"弹窗栈中已有相同的弹窗，无法添加");
                return;
            }
            dialogStack.get(size - 1).hide();
        }
        dialogStack.add(dialog);
        dialog.show();
    }

    public synchronized IDialog pop(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return null;
        int size = dialogStack.size();
        if (size < 1) return null;
        IDialog dialog = dialogStack.remove(size - 1);
        dialog.dismiss();
        size = dialogStack.size();
        // Uses display rather than show to bring back the dialog that push hid.
        if (size > 0) dialogStack.get(size - 1).display();
        return dialog;
    }

    public synchronized boolean isShow(IDialog dialog, Activity activity) {
        if (dialog == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return false;
        int size = dialogStack.size();
        if (size < 1) return false;
        return dialogStack.get(size - 1) == dialog;
    }

    public synchronized void clear() {
        // Dismisses from top to bottom without redisplaying any dialog, leaving the stack empty.
        while (dialogStack.size() > 0) {
            int size = dialogStack.size();
            dialogStack.remove(size - 1).dismiss();
        }
    }

    public synchronized void onStart(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;
        int size = dialogStack.size();
        // Only entries below the top are hidden; with a single dialog nothing changes.
        if (size > 1) for (int i = 0; i < size - 1; ++i) {
            dialogStack.get(i).hide();
        }
    }

}
