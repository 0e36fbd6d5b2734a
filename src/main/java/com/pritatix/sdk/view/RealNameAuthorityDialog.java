/*
 * Dialog fragment that collects a real name and an ID card number and hands them to a listener.
 * getInstance creates it through the base factory, onCreateView gives the inflated layout to the
 * base class, and onViewCreated binds the views and makes the dialog non-cancelable. Submit
 * checks, in order, that the name is non-empty, the ID is non-empty, the name passes
 * PreCheck.isAnyBlankOrNull and the ID passes PreCheck.isIdCard. The first failure shows a toast
 * and stops. A valid submit leaves the dialog open, so closing it is up to the listener.
 */
package com.pritatix.sdk.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

public final class RealNameAuthorityDialog extends CustomDialog
        implements View.OnClickListener {

    /**
     * May be null; then cancel only dismisses, and a valid submit does nothing further.
     */
    private OnEventListener eventListener;

    public void setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private EditText realNameEditView;
    private EditText idCardNumberEditView;
    private Button cancelButton;
    private Button submitButton;

    public static RealNameAuthorityDialog getInstance() {
        return CustomDialog.newInstance(CustomDialog.DIALOG_TYPE_NORMAL, RealNameAuthorityDialog.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is handed to the base class before its onCreateView runs, and that method's
        // result is returned as the view.
        setContentView(inflater.inflate(
                ResUtil.getResId(getActivity(),"layout", ResId.layout.lt_layout_real_name_authority), container, false
        ));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        realNameEditView = view.findViewById(ResUtil.getResId(getActivity(),"id", ResId.id.real_name_input_view));
        idCardNumberEditView = view.findViewById(ResUtil.getResId(getActivity(),"id", ResId.id.id_card_number_input_view));

        cancelButton = view.findViewById(ResUtil.getResId(view.getContext(), "id", ResId.id.real_name_authority_cancel_button));
        submitButton = view.findViewById(ResUtil.getResId(getActivity(),"id", ResId.id.real_name_authority_submit_button));

        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Back presses and outside touches cannot close the dialog, so the cancel button is the
        // only way out here.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Dismissing with state loss allowed avoids an exception if the activity has already
            // saved its state. The dialog is dismissed before onCancel runs.
            this.dismissAllowingStateLoss();
            if (this.eventListener != null) {
                this.eventListener.onCancel();
            }
        } else if (v == submitButton) {
            String realName = realNameEditView.getText().toString();
            String idCardNumber = idCardNumberEditView.getText().toString();
            if (TextUtils.isEmpty(realName)) {
                Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(idCardNumber)) {
                Toast.makeText(getActivity(), "请输入身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (PreCheck.isAnyBlankOrNull(realName))
            {
                Toast.makeText(getActivity(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!PreCheck.isIdCard(idCardNumber))
            {
                Toast.makeText(getActivity(), "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog is not dismissed here; it stays visible until the listener closes it.
            if (this.eventListener != null) {
                this.eventListener.onSubmit(realName, idCardNumber);
            }
        }
    }

    @Override
    protected int adjustWindowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public interface OnEventListener {
        void onCancel();

        /**
         * 提出实名认证请求
         *
         * @param realName     用户真实姓名
         * @param idCardNumber 用户证件号
         */
        void onSubmit(String realName, String idCardNumber);
    }
}
