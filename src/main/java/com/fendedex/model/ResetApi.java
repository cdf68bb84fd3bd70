/*
 * Wraps each account-server endpoint in a static call that builds name/value pairs, signs them,
 * sends them by HTTP GET and parses the reply into a Gson JsonObject. Every endpoint method adds a
 * version pair and passes the list through signData. signData drops blank values and appends
 * appid, ts and an MD5 sign. The signed list then goes to HttpUtils.sendHttpRequestByGet with one
 * of the URL constants at the end of the class. Any exception from signing, sending or parsing is
 * logged and becomes a null return, so callers must treat null as failure.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ResetApi {

    private static final Logger logger = LoggerFactory.getLogger(ResetApi.class);

    /**
     * One Gson instance serves every method, and each parses into JsonObject.class; a reply that
     * cannot be read as a JSON object throws inside the try and comes back as null.
     */
    private static final Gson GSON = new Gson();

    /**
     * pay_channel goes out as decimal text, so 2 is sent as "2". A null or blank unid, product or
     * pay_load is left out of the request entirely by signData.
     */
    public static JsonObject payOrder(String unid, String product, int pay_channel, String pay_load) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("product", product));
            params.add(new BasicNameValuePair("pay_channel", String.valueOf(pay_channel)));
            params.add(new BasicNameValuePair("pay_load", pay_load));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            // params is replaced by the signed copy, which is what gets sent; the original list is
            // not used again.
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(PAY_ORDER_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 完成测试订单
     */
    public static JsonObject finishDebugOrder(String tx_orderid) {

        // Outside debug mode no request is made and null is returned, the same value a failed
        // request yields.
        if (AppUtils.isDebugable()) {
            try {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("tx_orderid", tx_orderid));
                params.add(new BasicNameValuePair("version", AppUtils.VERSION));
                params = signData(params);
                String resStr = HttpUtils.sendHttpRequestByGet(PAY_DEBUG_RESULT_URL, params);
                return GSON.fromJson(resStr, JsonObject.class);

            } catch (Exception e) {
                logger.error("Exception", e);
            }
        }

        return null;
    }
    
    /**
     * 使用cdkey
     */
    public static JsonObject useCdkey(String unid, String cdkey) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("cdkey", cdkey));
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(USE_CDKEY_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 完成谷歌订单
     */
    public static JsonObject finishGoogleOrder(String google_data, String google_signature) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("google_data", google_data));
            params.add(new BasicNameValuePair("google_signature", google_signature));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(PAY_GOOGLE_RESULT_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 找回密码
     */
    public static JsonObject forgetPwd(String accountid, String email) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountid", accountid));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(FORGET_PWD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 绑定账号
     */
    public static JsonObject bindingAccount(String deviceid, String accountid, String pwd, String email) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountid", accountid));
            params.add(new BasicNameValuePair("pwd", pwd));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("deviceid", deviceid));
            params.add(new BasicNameValuePair("client", "3"));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(BINDING_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 修改密码
     */
    public static JsonObject editPwd(String accountid, String opwd, String npwd) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountid", accountid));
            params.add(new BasicNameValuePair("opwd", opwd));
            params.add(new BasicNameValuePair("npwd", npwd));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(EDIT_PWD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 用户登陆
     */
    public static JsonObject signin(String accountid, String pwd) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountid", accountid));
            params.add(new BasicNameValuePair("pwd", pwd));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(LOGIN_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 加载资源包信息
     */
    public static JsonObject appinfoLoad() {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(APPINFO_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 匿名登陆.
     */
    public static JsonObject guestLogin(String deviceid) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("deviceid", deviceid));
            params.add(new BasicNameValuePair("client", "3"));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(ANONYMITY_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * facebook登录
     */
    public static JsonObject fbsignin(String fbid, String fbname, String token) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("fbid", fbid));
            params.add(new BasicNameValuePair("fbname", fbname));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(FB_LOGIN_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * google账号登录
     */
    public static JsonObject gplussignin(String gplusid, String gplusname, String email, String deviceid) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("gplusid", gplusid));
            params.add(new BasicNameValuePair("gplusname", gplusname));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("deviceid", deviceid));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(GPLUS_LOGIN_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 上传好友数据
     */
    public static JsonObject uploadFriends(String me, String friendsData) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("me", me));
            params.add(new BasicNameValuePair("friend_data", friendsData));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(UPLOAD_FRIEND_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return json;
    }

    /**
     * 用户注册
     */
    public static JsonObject signup(String accountid, String pwd, String email) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("accountid", accountid));
            params.add(new BasicNameValuePair("pwd", pwd));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(REG_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 绑定第三方帐号
     */
    public static JsonObject bindThirdParty(String unid, int third_type, String third_id, String display_name, boolean force) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("third_type", String.valueOf(third_type)));
            params.add(new BasicNameValuePair("third_id", third_id));
            params.add(new BasicNameValuePair("force", String.valueOf(force)));
            params.add(new BasicNameValuePair("display_name", display_name));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(BIND_THIRD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 解绑第三方帐号
     */
    public static JsonObject unbindThirdParty(String unid, int third_type) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("third_type", String.valueOf(third_type)));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(UNBIND_THIRD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 拉取排行榜
     */
    public static JsonObject queryLBoard(String b_id, String unid, int lboard_type, int load_status, String friend_status) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("b_id", b_id));
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("lboard_type", String.valueOf(lboard_type)));
            params.add(new BasicNameValuePair("load_status", String.valueOf(load_status)));
            params.add(new BasicNameValuePair("friend_status", friend_status));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(QUERY_LBOARD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /***
     * 提交排行榜成绩
     */
    public static JsonObject putLBoard(String unid, String bid, int score, long put_time) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", unid));
            params.add(new BasicNameValuePair("bid", bid));
            params.add(new BasicNameValuePair("score", String.valueOf(score)));
            params.add(new BasicNameValuePair("put_time", String.valueOf(put_time)));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(PUT_LBOARD_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * Unlike the other methods, unid is an int here and is converted with String.valueOf, so 42 is
     * sent as "42".
     */
    public static JsonObject getCurrencyValue(int unid, String channel) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", String.valueOf(unid)));
            params.add(new BasicNameValuePair("channel", channel));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(GET_CURRENCY_VALUE_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * value is converted to text like unid, so a zero or negative amount is still sent. The
     * server, not this method, decides what it means.
     */
    public static JsonObject spendCurrency(int unid, String channel, int value) {
        JsonObject json = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("unid", String.valueOf(unid)));
            params.add(new BasicNameValuePair("channel", channel));
            params.add(new BasicNameValuePair("value", String.valueOf(value)));
            params.add(new BasicNameValuePair("version", AppUtils.VERSION));
            params = signData(params);
            String resStr = HttpUtils.sendHttpRequestByGet(SPEND_CURRENCY_URL, params);
            json = GSON.fromJson(resStr, JsonObject.class);

        } catch (Exception e) {
            logger.error("Exception", e);
        }

        return json;
    }

    /**
     * 给request里面的参数加上appid,ts,sign
     */
    private static List<BasicNameValuePair> signData(List<BasicNameValuePair> params) {

        // rets is the list that gets sent. reqMap is a TreeMap so the values can be read back
        // sorted by name, which makes the sign independent of the order callers added pairs.
        List<BasicNameValuePair> rets = new ArrayList<BasicNameValuePair>();
        TreeMap<String, String> reqMap = new TreeMap<String, String>();
        // With null or empty params the loop is skipped, and the result holds only appid, ts and
        // sign.
        if (params != null && params.size() > 0) {

            for (BasicNameValuePair tmp : params) {
                // Values that are null, empty or whitespace-only are dropped from both the request
                // and the signature. When two pairs share a name, both are sent, but the TreeMap
                // signs only the later value.
                if (StringUtils.hasText(tmp.getValue())) {
                    reqMap.put(tmp.getName(), tmp.getValue());
                    rets.add(tmp);
                }
            }
        }
        // appid and ts are sent but kept out of reqMap. ts joins the signature separately at the
        // end, and appid not at all. The appkey from the same Appinfo leads the signature string
        // but is never sent.
        Appinfo appinfo = AppUtils.getAppinfo();
        // Because ts is taken fresh on each call, two identical requests get different signs.
        long ts = System.currentTimeMillis();
        rets.add(new BasicNameValuePair("appid", appinfo.getAppid()));
        rets.add(new BasicNameValuePair("ts", String.valueOf(ts)));
        StringBuffer signdata = new StringBuffer().append(appinfo.getAppkey());

        // Only values are joined, never names. For signup with accountid "abcd", pwd "pass99x",
        // email "" and version V, the string is appkey + "abcd" + "pass99x" + V + ts: email has
        // been dropped, and the names sort as accountid < pwd < version.
        for (Map.Entry<String, String> entry : reqMap.entrySet()) {
            signdata.append(entry.getValue());
        }
        signdata.append(ts);
        // Hashes the string's bytes in the platform default charset, since getBytes() is given no
        // charset; the sign pair is added last.
        String sign = MD5.getMD5(signdata.toString().getBytes());
        rets.add(new BasicNameValuePair("sign", sign));
        return rets;
    }

    /**
     * Every URL below is DOMAIN plus an endpoint file name, so changing DOMAIN moves all endpoints
     * at once.
     */
    public final static String DOMAIN = "http://api.example:8080/AccountServer/";
    public final static String REG_URL = DOMAIN + "signup.json";
    public final static String LOGIN_URL = DOMAIN + "signin.json";
    public final static String APPINFO_URL = DOMAIN + "appinfo.json";
    public final static String ANONYMITY_URL = DOMAIN + "anonymity.json";
    public final static String UPLOAD_FRIEND_URL = DOMAIN + "uploadfriends.json";
    public final static String BINDING_URL = DOMAIN + "bindingaccount.json";
    public final static String EDIT_PWD_URL = DOMAIN + "editpwd.json";
    public final static String PAY_ORDER_URL = DOMAIN + "startorder.json";
    public final static String GET_CURRENCY_VALUE_URL = DOMAIN + "getcurrencyvalue.json";
    public final static String SPEND_CURRENCY_URL = DOMAIN + "spendcurrency.json";
    public final static String PAY_GOOGLE_RESULT_URL = DOMAIN + "finishgoogleorder.json";
    public final static String PAY_DEBUG_RESULT_URL = DOMAIN + "finishdebugorder.json";
    public final static String USE_CDKEY_URL = DOMAIN + "usecdkey.json";
    public final static String FORGET_PWD_URL = DOMAIN + "forgetpwd.json";
    public final static String FB_LOGIN_URL = DOMAIN + "fbsignin.json";
    public final static String GPLUS_LOGIN_URL = DOMAIN + "gplussignin.json";
    public final static String BIND_THIRD_URL = DOMAIN + "bindthirdparty.json";
    public final static String UNBIND_THIRD_URL = DOMAIN + "unbindthirdparty.json";
    public final static String QUERY_LBOARD_URL = DOMAIN + "querylboard.json";
    public final static String PUT_LBOARD_URL = DOMAIN + "putlboard.json";
}
