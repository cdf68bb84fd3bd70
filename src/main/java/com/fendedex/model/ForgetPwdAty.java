/*
 * Runs the forgotten-password tab view: onCreate wires the submit and cancel buttons to onClick,
 * which checks the account id and email in order, stopping with a toast at the first failure. When
 * both pass it shows the shared progress dialog, calls ResetApi.forgetPwd on the AppUtils thread
 * pool, then posts to the handler to close the dialog and report the outcome. A success code, or
 * the cancel button, switches to the login tab view.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fendedex.sdk.R;
import com.google.gson.JsonObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ForgetPwdAty extends TabViewAty {

    private static final Logger logger = LoggerFactory.getLogger(ForgetPwdAty.class);

    public ForgetPwdAty(Activity activity, ProgressDialog progressDialog, Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
        super(R.layout.fendedex_forget_pwd, activity, progressDialog, handler, tabViewAtyMap);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both ids get the click listener; onClick tells them apart by view id.
        int[] ids = { R.id.forget_pwd_button, R.id.cannel_login };
        for (int resId : ids) {
            initOnclick(resId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.forget_pwd_button) {
            EditText usernameEdit = ButterKnife.findById(getActivity(), R.id.reg_username_edit);
            // The id is not trimmed, so a leading space later fails the format check rather than
            // being dropped.
            final String accountid = usernameEdit.getEditableText().toString();
            if (!StringUtils.hasText(accountid)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account id:{}", accountid);
                return;
            }

            EditText emailEdit = ButterKnife.findById(getActivity(), R.id.reg_email_edit);
            final String email = emailEdit.getText().toString().trim();
            if (!StringUtils.hasText(email)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                return;
            }

            // The whole id must be 4 to 20 letters, digits, underscores or hyphens.
            if (!accountid.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
                logger.warn("account id:{}", accountid);
                Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
                return;
            }

            if (!email.matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
                Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();
                return;
            }

            // Shown only when hidden, so repeated taps don't call show twice.
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the pool thread; nothing is saved here, the result only decides the
                    // message below.
                    final JsonObject result = ResetApi.forgetPwd(accountid, email);
                    // Dialog and toasts are handled only in this post to the handler.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressDialog().isShowing()) {
                                getProgressDialog().cancel();
                            }
                            // A null result or missing "code" is a network failure; later branches
                            // rely on "code" existing.
                            if (result == null || !result.has("code")) {
                                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            } else if (result.get("code").getAsInt() == CodeRet.SUCCESS) {
                                Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
                                ForgetPwdAty.this.startTabViewAty(LoginViewAty.class.getName());
                            } else if (!result.has("codeValue")) {
                                Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
                            } else {
                                // Other codes with a codeValue show its looked-up text and the
                                // code in brackets.
                                Toast.makeText(getActivity(), AppUtils.findString(result.get("codeValue").getAsString()) + "(" + result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.cannel_login) {
            startTabViewAty(LoginViewAty.class.getName());
        }
    }
}
