// Stand-in for a QQ login ticket (oicq.wlogin_sdk.request.Ticket): a signature of one type and
// the time it was made, in seconds.
package oicq.wlogin_sdk.request;

public class Ticket {

    public int _type;
    public byte[] _sig;
    public long _create_time;

    public Ticket(int type, byte[] sig, long createTime) {
        _type = type;
        _sig = sig;
        _create_time = createTime;
    }
}
