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
            case "GetFreshdeskRestoreId":
            case "SetFreshdeskRestoreId":
                return freshdeskRestoreId(call);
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

    /**
     * Gives, or with a RestoreId keeps, the support-chat restore id of the member the email belongs to.
     */
    private String freshdeskRestoreId(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        String email = call.field("Email");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        String token = account == null ? null : account.accessToken;
        if (call.op.startsWith("Get"))
            call.checkHash(token, rewardNumber, email);
        else
            call.checkHash(token, rewardNumber, email, call.field("RestoreId"));

        if (email == null || !email.equalsIgnoreCase(account.details.get("EmailAddress")))
            throw new Soap.Fault(500, 6, "Customer not found.");
        if (call.op.startsWith("Get"))
            return el("RestoreId", account.details.get("FreshdeskRestoreId"));
        account.details.put("FreshdeskRestoreId", call.field("RestoreId"));
        return "";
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
