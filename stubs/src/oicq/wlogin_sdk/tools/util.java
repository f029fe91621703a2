// Stand-in for the QQ login SDK's helpers (oicq.wlogin_sdk.tools.util): which error codes mean that
// the stored sign-in of an account is no longer good and the user must sign in again.
package oicq.wlogin_sdk.tools;

public class util {

    /** Error: the account has no stored sign-in (never signed in, or cleared). */
    public static final int E_NO_LOGIN = 15;
    /** Error: the stored sign-in was revoked, e.g. the password changed. */
    public static final int E_LOGIN_REVOKED = 16;

    public static boolean shouldKick(int errCode) {
        return errCode == E_NO_LOGIN || errCode == E_LOGIN_REVOKED;
    }
}
