/*
 * Declares hide, show, dismiss and display; each implementation decides how they differ.
 */
package com.pritatix.sdk.dialog;

/**
 * DialogStack 管理的弹框
 */
public interface IDialog {

    void hide();

    void show();

    void dismiss();

    void display();
}
