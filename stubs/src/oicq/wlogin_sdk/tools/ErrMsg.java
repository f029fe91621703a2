// Stand-in for the QQ login SDK's error message (oicq.wlogin_sdk.tools.ErrMsg).
package oicq.wlogin_sdk.tools;

public class ErrMsg {

    private final int type;
    private final String title;
    private final String message;

    public ErrMsg(int type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return type + " " + title + ": " + message;
    }
}
