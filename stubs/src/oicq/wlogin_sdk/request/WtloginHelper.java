// Stand-in for the QQ login SDK (oicq.wlogin_sdk.request.WtloginHelper), a sign-in service that is
// not rebuilt: it signs in the account given on its login page (QuickLoginWebActivity) and keeps
// that sign-in in SharedPreferences. Known accounts, their passwords and nicks come from the system
// property "wtlogin.accounts" ("uin:password:nick,uin:password", the nick may be left out); any
// other QQ number keeps the first password it signs in with and has no nick. An empty account, a
// non-numeric one, or an empty or wrong password is refused. Tickets are random per sign-in; user
// info and "last login" come from what was signed in.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class WtloginHelper {

    /** Ticket types: the sign-in ticket, lskey and skey. */
    static final int SIG_A2 = 64;
    static final int SIG_LSKEY = 512;
    static final int SIG_SKEY = 4096;
    private static final int[] SIG_TYPES = {SIG_A2, SIG_LSKEY, SIG_SKEY};

    /** The login page was opened; its result goes to onQuickLoginActivityResultData. */
    static final int RET_THROUGH_WEB = -2000;
    /** The result will arrive through the listener. */
    static final int RET_PENDING = -1001;
    static final int RET_NO_RESULT = -1;
    static final int REQUEST_QUICK_LOGIN = 1201;

    static final int E_OK = 0;
    static final int E_PASSWORD = 1;
    static final int E_ACCOUNT = 2;

    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_PASSWORD = "password";
    static final String EXTRA_TITLE_BG = "title_bg";
    static final String EXTRA_TITLE_TEXT = "title_text";

    private static final String PREFS = "wtlogin_stub";
    private static final String KEY_LAST = "last_account";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class QuickLoginParam {
        public String titleBackgroundColor;
        public String titleTextColor;
        public long appid;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WtloginListener listener;
    private int imgType;
    private int testHostType;
    private String testHost;

    public WtloginHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void SetImgType(int imgType) {
        this.imgType = imgType;
    }

    public void SetTestHost(int type, String host) {
        this.testHostType = type;
        this.testHost = host;
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    /** Opens the login page for a result; returns RET_THROUGH_WEB. */
    public int quickLogin(Activity activity, long appid, long subAppid, String appVersion,
                          QuickLoginParam param) {
        Intent intent = new Intent(activity, QuickLoginWebActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, prefs.getString(KEY_LAST, ""));
        intent.putExtra(EXTRA_TITLE_BG, param.titleBackgroundColor);
        intent.putExtra(EXTRA_TITLE_TEXT, param.titleTextColor);
        // Here appid, subAppid, appVersion and sigMap are ignored, and this local page opens
        // filled in with the last signed-in account, whereas the real SDK signs in through its own
        // service.
        activity.startActivityForResult(intent, REQUEST_QUICK_LOGIN);
        return RET_THROUGH_WEB;
    }

    /** Signs in what the login page returned; the outcome goes to onQuickLogin. */
    public int onQuickLoginActivityResultData(final QuickLoginParam param, Intent data) {
        if (data == null) {
            return RET_NO_RESULT;
        }
        final String account = data.getStringExtra(EXTRA_ACCOUNT);
        String password = data.getStringExtra(EXTRA_PASSWORD);
        final int ret = signIn(account, password, param.userSigInfo);
        final ErrMsg errMsg = errMsg(ret);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQuickLogin(account, param, ret, errMsg);
                }
            }
        });
        return RET_PENDING;
    }

    /** Renews the tickets of a stored sign-in; the outcome goes to OnGetStWithoutPasswd. */
    public int GetStWithoutPasswd(final String userAccount, final long dwSrcAppid,
                                  final long dwDstAppid, final long dwSubDstAppid,
                                  final int dwMainSigMap, final WUserSigInfo userSigInfo) {
        final int ret;
        synchronized (this) {
            // Any stored sign-in gets new random tickets. The appids and sigMap are only handed
            // back to the listener, while the real SDK fetches tickets for them from its server.
            if (userAccount == null || !prefs.contains(timeKey(userAccount))) {
                ret = util.E_NO_LOGIN;
            } else {
                makeTickets(userAccount, userSigInfo);
                ret = E_OK;
            }
        }
        final ErrMsg errMsg = errMsg(ret);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnGetStWithoutPasswd(userAccount, dwSrcAppid, dwDstAppid,
                            dwMainSigMap, dwSubDstAppid, userSigInfo, ret, errMsg);
                }
            }
        });
        return RET_PENDING;
    }

    public synchronized WloginLastLoginInfo GetLastLoginInfo() {
        String account = prefs.getString(KEY_LAST, null);
        if (account == null) {
            return null;
        }
        // This fits in a long because KEY_LAST is written only by signIn, after its check for
        // digits only and at most 18 characters.
        return new WloginLastLoginInfo(account, Long.parseLong(account));
    }

    public synchronized Ticket GetLocalTicket(String userAccount, long appid, int sigType) {
        if (userAccount == null || !prefs.contains(sigKey(userAccount, sigType))) {
            return null;
        }
        return loadTicket(userAccount, sigType);
    }

    /** Fills the info of a signed-in account; false if the account has no sign-in. */
    public synchronized boolean GetBasicUserInfo(String userAccount, WloginSimpleInfo info) {
        if (userAccount == null || !prefs.contains(timeKey(userAccount))) {
            return false;
        }
        info._uin = Long.parseLong(userAccount);
        String[] known = knownAccount(userAccount);
        info._nick = known != null && known.length > 2 ? known[2].getBytes(UTF8) : new byte[0];
        info._img_url = new byte[0];
        return true;
    }

    public static byte[] GetTicketSig(WUserSigInfo userSigInfo, int sigType) {
        Ticket ticket = userSigInfo == null ? null : userSigInfo.tickets.get(sigType);
        return ticket == null ? new byte[0] : ticket._sig;
    }

    public synchronized void ClearUserLoginData(String userAccount, long appid) {
        if (userAccount == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit().remove(timeKey(userAccount));
        for (int type : SIG_TYPES) {
            editor.remove(sigKey(userAccount, type));
        }
        if (userAccount.equals(prefs.getString(KEY_LAST, null))) {
            editor.remove(KEY_LAST);
        }
        editor.commit();
    }

    private synchronized int signIn(String account, String password, WUserSigInfo userSigInfo) {
        // A QQ number: digits only, short enough to be a uin.
        if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)
                || account.length() > 18) {
            return E_ACCOUNT;
        }
        if (TextUtils.isEmpty(password)) {
            return E_PASSWORD;
        }
        // The real SDK checks passwords with its server. Here a known account's password must
        // equal the property text exactly, while its uin is trimmed, so the entry " 10002:xyz"
        // matches account 10002 with password xyz.
        String[] known = knownAccount(account);
        if (known != null) {
            if (!known[1].equals(password)) {
                return E_PASSWORD;
            }
        } else {
            String hash = prefs.getString(passwordKey(account), null);
            if (hash == null) {
                // An unknown uin's first password is stored as a Base64 SHA-256 hash under
                // pwd_<uin>, so its first sign-in always succeeds. ClearUserLoginData leaves this
                // key, so later sign-ins still need that password.
                prefs.edit().putString(passwordKey(account), sha256(password)).commit();
            } else if (!hash.equals(sha256(password))) {
                return E_PASSWORD;
            }
        }
        makeTickets(account, userSigInfo);
        prefs.edit().putString(KEY_LAST, account).commit();
        return E_OK;
    }

    /** The uin, password and, if given, nick of this account in "wtlogin.accounts", or null. */
    private static String[] knownAccount(String account) {
        String setting = System.getProperty("wtlogin.accounts");
        if (setting == null) {
            return null;
        }
        for (String entry : setting.split(",")) {
            String[] fields = entry.split(":", 3);
            if (fields.length > 1 && fields[0].trim().equals(account)) {
                return fields;
            }
        }
        return null;
    }

    private void makeTickets(String account, WUserSigInfo userSigInfo) {
        long now = System.currentTimeMillis() / 1000;
        SecureRandom random = new SecureRandom();
        SharedPreferences.Editor editor = prefs.edit().putLong(timeKey(account), now);
        userSigInfo.tickets.clear();
        for (int type : SIG_TYPES) {
            // skey is "@" and 9 characters; the others are longer.
            byte[] raw = new byte[type == SIG_SKEY ? 7 : 24];
            random.nextBytes(raw);
            String text = Base64.encodeToString(raw, Base64.NO_WRAP | Base64.NO_PADDING
                    | Base64.URL_SAFE);
            if (type == SIG_SKEY) {
                text = "@" + text;
            }
            editor.putString(sigKey(account, type), text);
            userSigInfo.tickets.put(type, new Ticket(type, text.getBytes(UTF8), now));
        }
        editor.commit();
    }

    private Ticket loadTicket(String account, int type) {
        return new Ticket(type, prefs.getString(sigKey(account, type), "").getBytes(UTF8),
                prefs.getLong(timeKey(account), 0L));
    }

    private static ErrMsg errMsg(int ret) {
        switch (ret) {
            case E_OK:
                return new ErrMsg(0, "", "");
            case E_PASSWORD:
                return new ErrMsg(ret, "登录失败", "密码错误");
            case E_ACCOUNT:
                return new ErrMsg(ret, "登录失败", "帐号不存在");
            default:
                return new ErrMsg(ret, "登录失败", "登录已失效，请重新登录");
        }
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String timeKey(String account) {
        return "time_" + account;
    }

    private static String sigKey(String account, int type) {
        return "sig_" + account + "_" + type;
    }

    private static String passwordKey(String account) {
        return "pwd_" + account;
    }
}
