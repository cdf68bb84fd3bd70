/*
 * Login screen tab that handles account, guest, Facebook and Google sign-in, plus links to
 * registration and settings. onCreate fills the form from stored values and may start an
 * auto-login. In that case it shows a blocking dialog and, 2000 ms later, replays the saved login
 * button through doLogic. Each sign-in runs its network call on the AppUtils thread pool, then
 * posts a CallbackRunnable tagged with a status constant back to the handler. The static autoRun
 * flag links that delayed replay with the dialog's cancel paths: clearing it means the replay does
 * nothing.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.fendedex.sdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class LoginViewAty extends TabViewAty implements GoogleCalls.GoogleAccountCallback, GoogleCalls.FriendsCallback {
    private static final Logger logger = LoggerFactory.getLogger(LoginViewAty.class);
    private GoogleCalls googleCalls;
    private FacebookCalls facebookCalls;
    /**
     * Static, so it is shared by every instance of this screen. It is set true when an auto-login
     * is scheduled and cleared by the dialog's cancel button or the back key; the delayed runnable
     * in onCreate checks it before replaying a login.
     */
    private static boolean autoRun = false;
    /**
     * Assigned only in onCreate's auto-login branch; the delayed runnable reads it to close the
     * dialog before logging in.
     */
    private Dialog autoDialog;

    /**
     * The layout depends on AppUtils.isLandscape. googleCalls is created only when Google accounts
     * are enabled, so it can stay null; onStop and onActivityResult check for that. This object is
     * passed as both the account and the friends callback.
     */
    public LoginViewAty(Activity activity, ProgressDialog progressDialog, Handler handler, Map<String, TabViewAty> tabViewAtyMap) {
        super(AppUtils.isLandscape() ? R.layout.fendedex_login2 : R.layout.fendedex_login, activity, progressDialog, handler, tabViewAtyMap);
        if (AppUtils.isGoogleAccountEnabled())
            googleCalls = new GoogleCalls(activity, this, this);
        facebookCalls = new FacebookCalls(activity.getApplicationContext());
    }

    /**
     * Only builds the dialog; the caller decides when to show it.
     */
    private Dialog loadAutoLoginDialog() {
        Dialog alt = new AutoDialog(getActivity(), R.style.dialogTheme);
        logger.info("autoadialog created ........");
        return alt;
    }

    /**
     * Blocking "auto-login in progress" dialog: it cannot be closed by touching outside it, and
     * only its cancel button or the back key end it. The show, dismiss and cancel overrides wrap
     * the base call in try/catch, so an exception from the window operation is logged rather than
     * thrown to the caller.
     */
    private class AutoDialog extends Dialog {

        public AutoDialog(Context context, int theme) {
            super(context, theme);
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.fendedex_auto_login, null);
            this.setContentView(layout);
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            // Cancelling here also clears autoRun, so the pending delayed login in onCreate skips
            // its work.
            View view = ButterKnife.findById(this, R.id.cannel_auto_login);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoDialog.this.cancel();
                    autoRun = false;
                }
            });
        }

        @Override
        public void cancel() {
            try {
                super.cancel();
            } catch (Exception e) {
                logger.warn("Exception", e);
            }
        }

        @Override
        public void dismiss() {
            try {
                logger.info("autoadialog dismiss........{}", this.isShowing());
                super.dismiss();
            } catch (Exception e) {
                logger.warn("Exception",e);
            }
        }

        @Override
        public void show() {
            try {
                logger.info("autoadialog x........{}", this.isShowing());
                super.show();
            } catch (Exception e) {
                logger.warn("Exception", e);
            }
        }

        /**
         * setCancelable(false) turns off the default back-key cancel, so back is handled here. It
         * cancels the dialog, clears autoRun and returns true to consume the key; every other key
         * goes to the base class.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.cancel();
                autoRun = false;
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Shown to a returning guest after a successful guest login. "Go to game" runs the guest
     * CallbackRunnable directly on the current thread, and "bind" opens the BindingAty tab
     * instead. The caller must show the returned dialog.
     */
    private Dialog loadBindingDialog(final JsonObject result) {
        final FendeDexDialog dialog = new FendeDexDialog(getActivity());
        dialog.setTitle(R.string.login_alt_title);
        dialog.setMessage(R.string.tip_guest_bind);
        dialog.setNegativeButton(R.string.tip_guest_gotogame, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                new CallbackRunnable(result, AppUtils.STATUS_GUEST_ID).run();
            }
        });
        dialog.setPositiveButton(R.string.login_label_binding, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                startTabViewAty(BindingAty.class.getName());
            }
        });
        return dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // set onclick listener
        for (int id : new int[]{
                R.id.login_btn,
                R.id.register_btn,
                R.id.register_btn,
                R.id.guest_login,
                R.id.fb_login,
                R.id.auto_login,
                R.id.setting,
                R.id.auto_login_text,
                R.id.gplus_login
        }) {
            initOnclick(id);
        }
        logger.info("login onCreate 1");
        // The auto_login flag is stored as a string. When the key is missing it defaults to true
        // and is saved. Otherwise only "true", in any letter case, counts as enabled.
        String auto_do_str = AppUtils.getValue("auto_login", null);
        boolean autoLoginDoStatus = true;
        if (auto_do_str == null) {
            AppUtils.saveValue("auto_login", String.valueOf(autoLoginDoStatus));
        } else {
            autoLoginDoStatus = "true".equalsIgnoreCase(auto_do_str);
        }
        logger.info("login onCreate 2");
        EditText usernameEditText = ButterKnife.findById(getActivity(), R.id.username_edit);
        usernameEditText.setText(AppUtils.getValue("accountid", ""));
        EditText passwordEditText = ButterKnife.findById(getActivity(), R.id.password_edit);
        passwordEditText.setText(AppUtils.getValue("password", ""));

        CheckBox checkBox = ButterKnife.findById(getActivity(), R.id.auto_login);
        checkBox.setChecked(autoLoginDoStatus);
        //GPLUS
        View gplusBtn = ButterKnife.findById(getActivity(), R.id.gplus_login);
        // The Google button is hidden unless Google accounts are enabled; doLogic also checks the
        // same flag before it uses googleCalls.
        gplusBtn.setVisibility(AppUtils.isGoogleAccountEnabled() ? View.VISIBLE : View.GONE);

        logger.info("login onCreate 3");
        // An AtomicInteger is used as a final holder so the delayed runnable can read the parsed
        // status. A non-numeric stored value is logged and leaves 0, which turns auto-login off.
        final AtomicInteger status = new AtomicInteger(0);
        try {
            status.set(Integer.parseInt(AppUtils.getValue("AUTO_LOGIN_STATUS", "0")));
        } catch (Exception e) {
            logger.warn("Exception", e);
        }
        logger.debug("auto login status doStatusFlag:{} status:{} AppUtils.isAutoLogin():{}", autoLoginDoStatus, status.get(), AppUtils.isAutoLogin());
        // All three conditions must hold. AppUtils.doneAutoLogin is called at once, before the
        // 2000 ms delay, not after the login finishes.
        if (autoLoginDoStatus && status.get() > 0 && AppUtils.isAutoLogin()) {
            autoRun = true;
            AppUtils.doneAutoLogin();
            autoDialog = loadAutoLoginDialog();
            logger.info("autoadialog ........{}", autoDialog.isShowing());
            autoDialog.show();
            logger.info("autoadialog ........{}", autoDialog.isShowing());
            // After 2000 ms, if autoRun is still true, the saved status is mapped to a button id
            // and replayed as a click. For example, a status equal to STATUS_GUEST_ID becomes
            // guest_login and runs the guest branch of doLogic. An unknown status leaves viewId at
            // 0, so the dialog closes and no login starts.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoRun) {
                        int viewId = 0;
                        switch (status.get()) {
                            case AppUtils.STATUS_ACCOUNT_LOGIN:
                                viewId = R.id.login_btn;
                                break;
                            case AppUtils.STATUS_GUEST_ID:
                                viewId = R.id.guest_login;
                                break;
                            case AppUtils.STATUS_FACEBOOK_ID:
                                viewId = R.id.fb_login;
                                break;
                            case AppUtils.STATUS_GOOGLE_PLUS_ID:
                                viewId = R.id.gplus_login;
                                break;
                            default:
                                break;
                        }
                        if (autoDialog.isShowing()) {
                            autoDialog.cancel();
                        }
                        if (viewId > 0) {
                            doLogic(viewId);
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Real clicks and the auto-login replay both go through doLogic, so each login path behaves
     * the same either way.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        doLogic(view.getId());
    }

    /**
     * Dispatches on the view id through a single if/else chain; an id that matches no branch does
     * nothing. The Google branch also requires isGoogleAccountEnabled, so a null googleCalls is
     * never used.
     */
    public void doLogic(int viewId) {
        logger.debug("view id:{}", viewId);
        if (viewId == R.id.register_btn) {
            startTabViewAty(RegViewAty.class.getName());
        } else if (viewId == R.id.fb_login) {
            // Read before the SDK login, defaulting to true when the key is missing. facebookLogin
            // uses it so that the first successful Facebook sign-in turns auto_login on and sets
            // this flag to false.
            final boolean fb_login_do_auto = "true".equalsIgnoreCase(AppUtils.getValue("fb_login_do_auto", "true"));
            // Asks for the email, public_profile and user_friends permissions. Only onSuccess goes
            // on to the backend sign-in; cancel is just logged, and an error shows a toast.
            this.facebookCalls.login(getActivity(), Arrays.asList("email", "public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    logger.info("facebook result:{}", loginResult);
                    facebookLogin(fb_login_do_auto);
                }

                @Override
                public void onCancel() {
                    logger.info("facebook onCancel");
                }

                @Override
                public void onError(FacebookException e) {
                    logger.warn("facebook Exception", e);
                    Toast.makeText(getActivity(), R.string.CODE_FB_LOGIN_FAIL, Toast.LENGTH_LONG).show();
                }
            });
        } else if (viewId == R.id.login_btn) {
            final EditText usernameEditText = ButterKnife.findById(getActivity(), R.id.username_edit);
            final String accountid = usernameEditText.getEditableText().toString();
            // StringUtils.hasText is false for null, empty or whitespace-only text, so "   " is
            // rejected. The progress dialog is closed in case it was already open, and the method
            // returns before any background work.
            if (!StringUtils.hasText(accountid)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }
            EditText passwordEditText = ButterKnife.findById(getActivity(), R.id.password_edit);
            final String pwd = passwordEditText.getEditableText().toString();
            if (!StringUtils.hasText(pwd)) {
                Toast.makeText(getActivity(), R.string.login_empty, Toast.LENGTH_LONG).show();
                if (getProgressDialog().isShowing()) {
                    getProgressDialog().cancel();
                }
                return;
            }
            // Shown only if not already visible, so a repeated call does not show it twice.
            if(!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            // ResetApi.signin and saveUser both run on the pool thread. Only then is the
            // CallbackRunnable posted with STATUS_ACCOUNT_LOGIN, so the result is handled on the
            // handler's thread.
            AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - start");
                    }
                    JsonObject result = ResetApi.signin(accountid, pwd);
                    saveUser(accountid, pwd, result);

                    getHandler().post(new CallbackRunnable(result, AppUtils.STATUS_ACCOUNT_LOGIN));

                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - end");
                    }
                }
            });
        } else if (viewId == R.id.guest_login) {
            // altFlag marks a returning guest, whose id was already stored under guest_login; that
            // case shows the binding dialog after success. A first-time guest gets an id from
            // AppUtils.loadGuestId, skips the dialog, and has auto_login forced on.
            boolean altFlag = false;
            String tmp_deviceid = AppUtils.getValue("guest_login", "");
            if ("".equals(tmp_deviceid)) {
                tmp_deviceid = AppUtils.loadGuestId();
            } else {
                altFlag = true;
            }
            // With no id, the user sees an error toast and no request is sent.
            if(tmp_deviceid == null || "".equals(tmp_deviceid)) {
                Toast.makeText(getActivity(), R.string.guest_login_error, Toast.LENGTH_LONG).show();
                return;
            }
            final String deviceid = tmp_deviceid;
            // The id is stored before the request, so the next guest login counts as returning
            // even if this request fails.
            AppUtils.saveValue("guest_login", deviceid);
            final boolean altFlag2 = altFlag;
            if(!getProgressDialog().isShowing()) {
                getProgressDialog().show();
            }
            AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - start");
                    }
                    final JsonObject result = ResetApi.guestLogin(deviceid);
                    if (altFlag2) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("$Runnable.run() - start");
                                }
                                // Result handling for a returning guest. A null result or one
                                // without "code" shows network_fail. A SUCCESS code opens the
                                // binding dialog with a countdown. Any other code without
                                // "codeValue" shows unknown_fail.
                                if (getProgressDialog().isShowing()) {
                                    getProgressDialog().cancel();
                                }

                                if (result == null) {
                                	Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                                } else if(!result.has("code")) {
                                	Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                                } else if(result.has("code") && result.get("code").getAsInt() == CodeRet.SUCCESS) {
                                    // Countdown: sec starts at 10. While the dialog is showing,
                                    // each tick writes "10s", "9s" and so on down to "1s" on
                                    // right_text and runs again 1000 ms later. When sec reaches 0,
                                    // the dialog is cancelled and the guest login continues as if
                                    // "go to game" were pressed. Closing the dialog earlier stops
                                    // the loop. If a tick throws, the exception is logged and
                                    // nothing is rescheduled, so the dialog stays open without a
                                    // countdown.
                                    final AtomicInteger sec = new AtomicInteger(10);
                                    final Dialog dialog = loadBindingDialog(result);
                                    dialog.show();
                                    final Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog.isShowing()) {
                                                if (sec.get() > 0) {
                                                    try {
                                                        TextView button = ButterKnife.findById(dialog, R.id.right_text);
                                                        button.setText(new StringBuilder().append(sec.get()).append("s").toString());
                                                        sec.decrementAndGet();
                                                        getHandler().postDelayed(this, 1000);
                                                    } catch (Exception e) {
                                                        logger.warn("Exception", e);
                                                    }
                                                } else {
                                                    dialog.cancel();
                                                    new CallbackRunnable(result, AppUtils.STATUS_GUEST_ID).run();
                                                }
                                            }
                                        }
                                    };
                                    getHandler().post(runnable);
                                } else if (!result.has("codeValue")) {
                                    Toast.makeText(getActivity(), R.string.unknown_fail, Toast.LENGTH_LONG).show();
                                } else {
                                    // The message is the localized codeValue text followed by the
                                    // numeric code in parentheses, e.g. "<text>(<code>)".
                                    Toast.makeText(getActivity(), new StringBuilder().append(AppUtils.findString(result.get("codeValue").getAsString())).append("(").append(result.get("code").getAsInt()).append(")").toString(), Toast.LENGTH_LONG).show();
                                }
                                if (logger.isDebugEnabled()) {
                                    logger.debug("$Runnable.run() - end");
                                }
                            }
                        });
                    } else {
                        // Only first-time guests reach here; auto_login is forced on, and the
                        // CallbackRunnable receives the result even when it is null.
                        AppUtils.saveValue("auto_login", String.valueOf(true));
                        getHandler().post(new CallbackRunnable(result, AppUtils.STATUS_GUEST_ID));
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - end");
                    }
                }
            });
        } else if (viewId == R.id.auto_login_text) {
            // Tapping the label does not toggle the box by itself, so the state is flipped by hand
            // and then stored.
            boolean flag = ((CheckBox) ButterKnife.findById(getActivity(), R.id.auto_login)).isChecked();
            flag = !flag;
            ((CheckBox) ButterKnife.findById(getActivity(), R.id.auto_login)).setChecked(flag);
            logger.debug("auto login is:{}", flag);
            AppUtils.saveValue("auto_login", String.valueOf(flag));
        } else if (viewId == R.id.auto_login) {
            // Here the CheckBox has already toggled itself on click, so its current state is
            // stored as is.
            boolean flag = ((CheckBox) ButterKnife.findById(getActivity(), viewId)).isChecked();
            logger.debug("auto login is:{}", flag);
            AppUtils.saveValue("auto_login", String.valueOf(flag));
        } else if (viewId == R.id.setting) {
            startTabViewAty(SettingAty.class.getName());
        } else if (viewId == R.id.gplus_login && AppUtils.isGoogleAccountEnabled()) {
            googleCalls.startConnect();
        }
    }

    /**
     * The progress dialog is shown through the handler, and then the Facebook profile is
     * requested. A null profile gives network_fail. Otherwise the pool thread reads "id" and
     * "name", calls fbsignin with the current access token, posts the result with
     * STATUS_FACEBOOK_ID and then loads friends. Any exception in that block, including one from
     * loadFriend after the callback was already posted, shows network_fail and closes the progress
     * dialog.
     */
    private void facebookLogin(final boolean fb_login_do_auto) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getProgressDialog().show();
            }
        });
        facebookCalls.loadMe(new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                logger.info("facebook user:{}", object);
                if (object == null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            getProgressDialog().cancel();
                        }
                    });
                } else {
                    AppUtils.getThreadpoolexecutor().execute(new Runnable() {
                        public void run() {
                            try {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("$Runnable.run() - start");
                                }
                                String fb_unid = object.getString("id");
                                String username = object.getString("name");
                                JsonObject result = ResetApi.fbsignin(fb_unid, username, AccessToken.getCurrentAccessToken().getToken());
                                // On the first Facebook login (flag still true), auto_login is
                                // turned on and the flag is set to false, so later logins leave
                                // auto_login alone.
                                if (fb_login_do_auto) {
                                    AppUtils.saveValue("fb_login_do_auto", String.valueOf(false));
                                    AppUtils.saveValue("auto_login", String.valueOf(true));
                                }
                                getHandler().post(new CallbackRunnable(result, AppUtils.STATUS_FACEBOOK_ID));
                                facebookCalls.loadFriend(AppUtils.getFriendArrayCallback());
                                if (logger.isDebugEnabled()) {
                                    logger.debug("$Runnable.run() - end");
                                }
                            } catch (Exception e) {
                                logger.warn("Exception", e);
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                                        getProgressDialog().cancel();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or empty list is ignored. Each account becomes {id, name, third_party} with the
     * GOOGLE type. On the pool thread the JSON is stored under "FRIEND_STATUS_" + unid + "_" +
     * type (for unid 42, "FRIEND_STATUS_42_" plus the type) and then uploaded with this user's own
     * Google id. Failures are only logged.
     */
    @Override
    public void postFriends(List<GoogleCalls.GoogleAccount> list) {
        if (list == null || list.size() == 0)
            return;
        final List<JsonObject> flist = new ArrayList<>();
        for (GoogleCalls.GoogleAccount a : list) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", a.getId());
            jo.addProperty("name", a.getDisplayName());
            jo.addProperty("third_party", LoginType.GOOGLE.getType());
            flist.add(jo);
        }
        AppUtils.getThreadpoolexecutor().execute(new Runnable() {
            public void run() {
                try {
                    String gplus_friend_data = new Gson().toJson(flist);
                    AppUtils.saveValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_" + LoginType.GOOGLE.getType(), gplus_friend_data);
                    ResetApi.uploadFriends(googleCalls.loadMe().getId(), gplus_friend_data);
                } catch (Exception e) {
                    logger.warn("Exception",e);
                }
            }
        });
    }

    /**
     * The progress dialog is shown through the handler, and then the pool thread calls gplussignin
     * with the account's id, name and email plus the device's guest id. The first success turns
     * auto_login on and sets gplus_login_do_auto to false. The result is posted with
     * STATUS_GOOGLE_PLUS_ID, and any exception shows network_fail and closes the progress dialog.
     */
    @Override
    public void postGoogleAccount(final GoogleCalls.GoogleAccount account) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getProgressDialog().show();
            }
        });
        AppUtils.getThreadpoolexecutor().execute(new Runnable() {
            public void run() {
                try {
                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - start");
                    }
                    boolean gplus_login_do_auto = "true".equalsIgnoreCase(AppUtils.getValue("gplus_login_do_auto", "true"));

                    JsonObject result = ResetApi.gplussignin(account.getId(), account.getDisplayName(), account.getEmail(), AppUtils.loadGuestId());
                    if (gplus_login_do_auto) {
                        AppUtils.saveValue("gplus_login_do_auto", String.valueOf(false));
                        AppUtils.saveValue("auto_login", String.valueOf(true));
                    }
                    getHandler().post(new CallbackRunnable(result, AppUtils.STATUS_GOOGLE_PLUS_ID));
                    if (logger.isDebugEnabled()) {
                        logger.debug("$Runnable.run() - end");
                    }
                } catch (Exception e) {
                    logger.warn("Exception", e);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
                            getProgressDialog().cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards only to googleCalls, and only when it was created.
     */
    @Override
    protected void onStop() {
        if (googleCalls != null)
            googleCalls.onStop();
    }

    /**
     * Forwards the result to both sign-in helpers after the base class. googleCalls exists only
     * when Google accounts are enabled, hence the null checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCalls != null)
            facebookCalls.onActivityResult(requestCode, resultCode, data);
        if (googleCalls != null)
            googleCalls.onActivityResult(requestCode, resultCode, data);
    }


}
