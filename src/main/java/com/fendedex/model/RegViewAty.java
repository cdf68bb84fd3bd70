/*
 * Drives a registration screen built from the fendedex_reg layout: onCreate wires up the sign-up
 * and back buttons, and onClick either validates the form or switches to the login tab. Validation
 * runs in a fixed order: account id present, password present, account id format, password format,
 * confirmation match, then optional email format. Each failed check shows a toast and stops. When
 * every check passes, ResetApi.signup runs on the AppUtils thread pool, its result goes to
 * saveUser, and a CallbackRunnable carrying the same result is posted to the handler with
 * STATUS_ACCOUNT_LOGIN.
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

public class RegViewAty extends TabViewAty {

    private static final Logger logger = LoggerFactory.getLogger(RegViewAty.class);

    /**
     * Fixes the layout to R.layout.fendedex_reg; the activity, dialog, handler and tab map pass
     * unchanged to TabViewAty.
     */
    public RegViewAty(Activity activity, ProgressDialog progressDialog, Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
        super(R.layout.fendedex_reg, activity, progressDialog, handler, tabViewAtyMap);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These are the two view ids that onClick tells apart; any other id reaching onClick does
        // nothing.
        int[] ids = { R.id.signup_button, R.id.cannel_login };
        for (int resId : ids) {
            initOnclick(resId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signup_button) {
            EditText usernameEdit = ButterKnife.findById(getActivity(), R.id.reg_username_edit);
            final String accountid = usernameEdit.getEditableText().toString();

            // hasText is false for empty or whitespace-only input, so "   " gets the empty-field
            // message rather than the size message below.
            if (!StringUtils.hasText(accountid)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account id:{}", accountid);
                // Each early return cancels the dialog if it is up, so a rejected form does not
                // leave it on screen.
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            EditText pwdEdit = ButterKnife.findById(getActivity(), R.id.reg_password_edit);
            final String pwd = pwdEdit.getEditableText().toString();

            if (!StringUtils.hasText(pwd)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account pwd length:{}", pwd.length());
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            // matches() tests the whole string: 4 to 20 letters, digits, underscores or hyphens.
            // For example "ab_1" passes, while "abc" and "ab c1" fail.
            if (!accountid.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
                logger.warn("account id:{}", accountid);
                Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            // Uses the same character set as the id but requires 6 to 20 characters, so "pass9" (5
            // characters) fails.
            if (!pwd.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
                logger.warn("account pwd length:{}", pwd.length());
                Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }

            EditText pwdEdit2 = ButterKnife.findById(getActivity(), R.id.reg_password_edit_2);
            String pwd2 = pwdEdit2.getEditableText().toString();
            // The confirmation is compared only after the first password has passed its format
            // check, so it needs no format check of its own.
            if (!pwd.equals(pwd2)) {
                Toast.makeText(getActivity(), R.string.pwd_not_the_same, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }
            EditText emailEdit = ButterKnife.findById(getActivity(), R.id.reg_email_edit);
            final String email = emailEdit.getText().toString().trim();
            if (!"".equals(email) && !email.matches("[_0-9a-zA-Z\\.]+@\\w+\\.\\w+")) {
                Toast.makeText(getActivity(), R.string.email_format_error, Toast.LENGTH_LONG).show();

            } else {
                if (!getProgressDialog().isShowing()) {
                    getProgressDialog().show();
                }
                // The request runs off the UI thread; the Runnable reads the final locals
                // accountid, pwd and email.
                AppUtils.getThreadpoolexecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        JsonObject result = ResetApi.signup(accountid, pwd, email);
                        saveUser(accountid, pwd, result);
                        // saveUser has already run with this result, which is null when ResetApi
                        // caught an exception. The handler then delivers the callback on its own
                        // thread.
                        getHandler().post(new CallbackRunnable(result, AppUtils.STATUS_ACCOUNT_LOGIN));
                    }
                });
            }

        } else if (v.getId() == R.id.cannel_login) {
            // Passes LoginViewAty's class name, which is the string form startTabViewAty takes
            // here.
            startTabViewAty(LoginViewAty.class.getName());
        }
    }
}
