// Stand-in for the QQ login SDK's signature holder (oicq.wlogin_sdk.request.WUserSigInfo): the
// tickets of the last sign-in, by type; WtloginHelper.GetTicketSig reads them.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class WUserSigInfo {

    final Map<Integer, Ticket> tickets = new HashMap<Integer, Ticket>();
}
