// Stand-in for the Account service (IMobileAccountService): the account summary of a reward number,
// from the member's record (data/accounts.xml, kept in memory) or zero balances for an anonymous number.
package stubserver;

import static stubserver.Soap.el;

import java.util.Locale;
import java.util.Map;

final class AccountService implements Soap.Service
{
    private final StubServer server;

    AccountService(StubServer server)
    {
        this.server = server;
    }

    @Override
    public String answer(Soap call) throws Exception
    {
        switch (call.op)
        {
            case "GetSummary":
                return getSummary(call);
            default:
                throw new Soap.Fault(500, 4, "Unknown operation " + call.op);
        }
    }

    private String getSummary(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber);

        Map<String, String> d = account.details;
        float reward = number(d.get("RewardBalance"));
        float giftCard = number(d.get("GiftCardBalance"));
        float wallet = number(d.get("WalletBalance"));

        // Names and contact details only for a member; the app clears its copies when they are absent.
        return el("FirstName", d.get("FirstName"))
                + el("Surname", d.get("Surname"))
                + el("EmailAddress", d.get("EmailAddress"))
                + el("MobileNumber", d.get("MobileNumber"))
                + el("RewardBalance", money(reward))
                + el("RewardPoints", (int) number(d.get("RewardPoints")))
                + el("GiftCardBalance", money(giftCard))
                + el("WalletBalance", money(wallet))
                + el("TotalBalance", money(reward + giftCard + wallet))
                + el("AccountType", account.isAnonymous() ? "LOYALTYSCHEME" : d.getOrDefault("AccountType", "LOYALTYSCHEME"));
    }

    private static float number(String value)
    {
        return value == null || value.isEmpty() ? 0f : Float.parseFloat(value);
    }

    private static String money(float value)
    {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
