package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The tests' hold on the server stand-in's accounts: only a test makes an account VIP or sets its
 * free count, which the server alone keeps otherwise.
 */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** Makes the device account and every phone account of this device VIP (0 = not VIP). */
    public static void setVip(StubServer server, String uniqid, int vipType) {
        synchronized (server) {
            for (StubServer.Account a : server.accountsOf(uniqid)) {
                a.vipType = vipType;
                a.vipExpired = vipType == 0 ? "" : vipType == 3 ? "2099-12-31"
                        : new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000L));
            }
        }
    }

    public static void setFreeTimes(StubServer server, String uniqid, int n) {
        synchronized (server) {
            for (StubServer.Account a : server.accountsOf(uniqid)) a.freeTimes = n;
        }
    }
}
