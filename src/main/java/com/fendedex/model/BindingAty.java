/*
 * Account-binding form tab that checks the entered account id, password, confirmation and optional
 * email, then binds them to the stored guest id on a background thread. Each failed check shows a
 * toast and returns early, and most of them also cancel the shared progress dialog. The server
 * call runs on the pool from AppUtils, and its result is posted back through the tab's Handler, so
 * the toasts and tab switches run on that handler's thread. The cancel button and a successful
 * bind both switch to the login tab by its class name.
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

public class BindingAty extends TabViewAty {
    private final static Logger logger = LoggerFactory.getLogger(BindingAty.class);
    
    public BindingAty(Activity activity, ProgressDialog pd, Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
        super(R.layout.fendedex_bind, activity, pd, handler, tabViewAtyMap);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both buttons are routed to onClick, which tells them apart by view id.
        int[] names = { R.id.binding_button, R.id.cannel_login };
        for (int id : names) {
            initOnclick(id);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.cannel_login){
        	this.startTabViewAty(LoginViewAty.class.getName());
        }else if (v.getId() == R.id.binding_button) {
            EditText accountidEdit = ButterKnife.findById(getActivity(),R.id.reg_username_edit);
            final String accountid = accountidEdit.getEditableText().toString();
            // Spring's hasText is false for null, empty or whitespace-only text, so an id of only
            // spaces is rejected here.
            if (!StringUtils.hasText(accountid)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account id:{}", accountid);
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            EditText pwdEdit = ButterKnife.findById(getActivity(),R.id.reg_password_edit);
            final String pwd = pwdEdit.getEditableText().toString();
            if (!StringUtils.hasText(pwd)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account pwd:{}", pwd);
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            // matches needs the whole string to fit, so the id must be 4 to 20 letters, digits,
            // underscores or hyphens: "ab" fails on length and "user 01" fails on the space.
            if (!accountid.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
                logger.warn("account id:{}", accountid);
                Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            // The password uses the same character set but with a length of 6 to 20, so "abc12" (5
            // characters) is rejected.
            if (!pwd.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
                logger.warn("account pwd invalid");
                Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            EditText pwdEdit2 = ButterKnife.findById(getActivity(),R.id.reg_password_edit_2);
            String pwd2 = pwdEdit2.getEditableText().toString();
            // The confirmation is compared only after the format check, so the mismatch toast
            // appears only for a password that is already well formed.
            if (!pwd.equals(pwd2)) {
                Toast.makeText(getActivity(), R.string.pwd_not_the_same, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            EditText emailEdit = ButterKnife.findById(getActivity(), R.id.reg_email_edit);

            final String email = emailEdit.getText().toString().trim();
            if (!"".equals(email) && !emailEdit.getText().toString().matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
                Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();
                return;
            }
            
            // The guest id saved under the "guest_login" key is the account that the new
            // credentials are bound to.
            final String deviceid = AppUtils.getValue("guest_login", "");
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            
            // The network call runs off the calling thread, and all UI work for its result is
            // posted back through the handler.
            AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final JsonObject result = ResetApi.bindingAccount(deviceid,accountid, pwd, email);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressDialog().isShowing()) {
                                getProgressDialog().cancel();
                            }
                            // The credentials and response are passed to saveUser before the
                            // result is inspected, so this happens for failures as well as
                            // success.
                            saveUser(accountid, pwd, result);
                            // A response with no "code" key is reported as a network failure.
                            if (!result.has("code")) {
                                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            } else if (result.has("code") && result.get("code").getAsInt() == CodeRet.SUCCESS) {
                                Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
                                // On success, the login status is recorded as account login, the
                                // stored guest id is blanked, and the login tab is opened.
                                AppUtils.saveValue("AUTO_LOGIN_STATUS",  String.valueOf(AppUtils.STATUS_ACCOUNT_LOGIN));
                                AppUtils.saveValue("guest_login","");
                                BindingAty.this.startTabViewAty(LoginViewAty.class.getName());
                            } else if (!result.has("codeValue")) {
                                Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
                            } else {
                                // The server's codeValue is looked up as a string resource and
                                // shown with its numeric code, as in "message(1003)".
                                Toast.makeText(getActivity(), AppUtils.findString(result.get("codeValue").getAsString()) + "(" + result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }
}
