/*
 * Stand-in answers of the main API for sign-ups and their SMS check. act=sendsms keeps a new
 * six-digit code for a mobile (1 and ten digits; at most five a mobile) and delivers it to
 * `inbox`, which stands for the phones; act=checksms compares. A sign-up for a house
 * (signuphouse by the signed-in user, mobilesignuphouse by mobile) is kept once, a second one
 * answers retcode 21; housesignupstatus tells whether the signed-in user signed up for the house
 * and for a route that visits it (kept by NewsGroupsApi). Success is status 100, as the app reads
 * it.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SignupApi {

    static final int MAX_SMS = 5;

    /** The last code sent to each mobile, as its phone would show it. */
    public static final Map<String, String> inbox = new ConcurrentHashMap<>();

    private final Map<String, Integer> smsCounts = new ConcurrentHashMap<>();

    /** House id + "|" + uin or mobile. */
    private final Set<String> signups = ConcurrentHashMap.newKeySet();

    private final Random random = new Random();

    private final StubData data;

    private final NewsGroupsApi groups;

    public SignupApi(StubData data, NewsGroupsApi groups) {
        this.data = data;
        this.groups = groups;
    }

    JsonObject api(String act, JsonObject user, Map<String, String> p) {
        String mobile = String.valueOf(p.get("mobile"));
        switch (act) {
            case "sendsms": {
                if (!mobile.matches("1\\d{10}")) {
                    return MainApiHandler.error(-1, "bad mobile");
                }
                if (smsCounts.merge(mobile, 1, Integer::sum) > MAX_SMS) {
                    return MainApiHandler.error(-4, "too many times");
                }
                inbox.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return MainApiHandler.ok();
            }
            case "checksms":
                return String.valueOf(p.get("smscode")).equals(inbox.get(mobile))
                        ? MainApiHandler.ok() : MainApiHandler.error(-1, "wrong code");
            case "mobilesignuphouse":
                return signup(p.get("houseid") + "|" + mobile);
            default:
                break;
        }
        if (user == null) {
            return MainApiHandler.notLoggedIn();
        }
        String uin = user.get("uin").getAsString();
        switch (act) {
            case "signuphouse":
                return signup(p.get("houseid") + "|" + uin);
            case "housesignupstatus": {
                JsonObject d = new JsonObject();
                d.addProperty("groupbuystatus", signups.contains(p.get("houseid") + "|" + uin) ? 1 : 0);
                boolean route = false;
                for (JsonObject g : data.where("groups", "cityid", String.valueOf(p.get("cityid")))) {
                    route |= g.getAsJsonArray("houseids").contains(new JsonPrimitive(String.valueOf(p.get("houseid"))))
                            && groups.signedBy(g.get("rid").getAsString(), user);
                }
                d.addProperty("kftstatus", route ? 1 : 0);
                return MainApiHandler.done(MainApiHandler.ok("data", d));
            }
            default:
                return MainApiHandler.error(-1, "unknown act " + act);
        }
    }

    /** How many have signed up for the house. */
    int count(String houseId) {
        int n = 0;
        for (String key : signups) {
            n += key.startsWith(houseId + "|") ? 1 : 0;
        }
        return n;
    }

    private JsonObject signup(String key) {
        return MainApiHandler.done(signups.add(key) ? MainApiHandler.ok() : MainApiHandler.error(21, "already signed up"));
    }
}
