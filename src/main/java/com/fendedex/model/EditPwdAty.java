/*
 * Runs the change-password tab view: onCreate wires its two buttons to onClick, which reads the
 * account id, old password, new password and its repeat from the activity, checks them in order
 * and stops with a toast at the first failure. Once all pass it shows the shared progress dialog
 * and calls ResetApi.editPwd on the AppUtils thread pool, hands the result to saveUser there, then
 * posts to the handler to close the dialog and report the outcome. A success code, or the cancel
 * button, switches to the login tab view.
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

public class EditPwdAty extends TabViewAty {

    private static final Logger logger = LoggerFactory.getLogger(EditPwdAty.class);

    public EditPwdAty(Activity activity, ProgressDialog progressDialog, Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
        super(R.layout.fendedex_edit_pwd, activity, progressDialog, handler, tabViewAtyMap);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both ids get the click listener through initOnclick; onClick tells them apart by view
        // id.
        int[] ids = { R.id.edit_pwd_button, R.id.cannel_login };
        for (int resId : ids) {
            initOnclick(resId);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.edit_pwd_button) {
            EditText usernameEdit = ButterKnife.findById(getActivity(), R.id.reg_username_edit);
            final String accountid = usernameEdit.getEditableText().toString();
            // hasText fails for empty or whitespace-only text, so "   " also gets the login_empty
            // toast.
            if (!StringUtils.hasText(accountid)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                logger.warn("account id:{}", accountid);
                return;
            }

            EditText oldPwdEdit = ButterKnife.findById(getActivity(), R.id.old_password_edit);
            final String opwd = oldPwdEdit.getEditableText().toString();
            if (!StringUtils.hasText(opwd)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                return;
            }

            EditText pwdEdit = ButterKnife.findById(getActivity(), R.id.reg_password_edit);
            final String npwd = pwdEdit.getEditableText().toString();
            if (!StringUtils.hasText(npwd)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                // Only the length goes to the log, not the password text.
                logger.warn("account pwd length:{}", npwd.length());
                return;
            }

            // matches needs the whole id to fit: 4 to 20 letters, digits, underscores or hyphens,
            // so "ab" or "a b c" fails; the old password gets only the non-empty check above.
            if (!accountid.matches("[0-9A-Za-z\\_\\-]{4,20}")) {
                logger.warn("account id:{}", accountid);
                Toast.makeText(getActivity(), R.string.accountid_size, Toast.LENGTH_LONG).show();
                return;
            }

            // Same character set for the new password but 6 to 20 long, so "abc12" (5 characters)
            // gets pwd_size.
            if (!npwd.matches("[0-9A-Za-z\\_\\-]{6,20}")) {
                logger.warn("account pwd length:{}", npwd.length());
                Toast.makeText(getActivity(), R.string.pwd_size, Toast.LENGTH_LONG).show();
                return;
            }

            EditText pwdEdit2 = ButterKnife.findById(getActivity(), R.id.reg_password_edit_2);
            String npwd2 = pwdEdit2.getEditableText().toString();
            // The repeat is compared exactly and not checked on its own; being equal to npwd means
            // it passed the same format check.
            if (!npwd.equals(npwd2)) {
                Toast.makeText(getActivity(), R.string.pwd_not_the_same, Toast.LENGTH_LONG).show();
                return;
            }

            // Showing only when hidden keeps a second tap from calling show again while a request
            // runs.
            if (!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            // The network call runs off the main thread; the values it needs are the final locals
            // captured here.
            AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final JsonObject result = ResetApi.editPwd(accountid, opwd, npwd);
                    // saveUser runs on the worker thread with whatever came back, null included.
                    saveUser(accountid, npwd, result);
                    // The dialog and toasts are touched only inside this post to the handler, not
                    // on the worker thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getProgressDialog().isShowing()) {
                                getProgressDialog().cancel();
                            }
                            // A null result or one without "code" means network_fail; the later
                            // branches may read "code" because this one ruled its absence out.
                            if (result == null || !result.has("code")) {
                                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            } else if (result.get("code").getAsInt() == CodeRet.SUCCESS) {
                                Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
                                EditPwdAty.this.startTabViewAty(LoginViewAty.class.getName());
                            } else if (!result.has("codeValue")) {
                                Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
                            } else {
                                // Any other code with a codeValue shows the text
                                // AppUtils.findString gives for it followed by the code in
                                // brackets, for example "<text>(5)".
                                Toast.makeText(getActivity(), AppUtils.findString(result.get("codeValue").getAsString()) + "(" + result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else if (v.getId() == R.id.cannel_login) {
            // Cancel returns to the login view with no checks and no request.
            startTabViewAty(LoginViewAty.class.getName());
        }
    }
}
