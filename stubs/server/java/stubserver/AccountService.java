// Stand-in for the Account service (IMobileAccountService): the account summary of a reward number,
// from the member's record (data/accounts.xml, kept in memory) or zero balances for an anonymous number,
// and the Get and Update of a member's details on that record.
package stubserver;

import static stubserver.Soap.el;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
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
            case "Get":
                return get(call);
            case "Update":
                return update(call);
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

    private String get(Soap call) throws Exception
    {
        StubServer.Account account = signedInMember(call);
        Map<String, String> d = account.details;
        String dob = d.get("DateOfBirth");
        return el("FirstName", d.get("FirstName"))
                + el("Surname", d.get("Surname"))
                + el("EmailAddress", d.get("EmailAddress"))
                + el("MobileNumber", d.get("MobileNumber"))
                + el("DateOfBirth", dob == null || dob.isEmpty() ? null : dob + "T00:00:00");
    }

    /**
     * Keeps the sent details on the member's record. The hash ends with the date of birth as
     * "dd/MM/yyyy 00:00:00"; the body sends it as yyyy-MM-dd'T'00:00:00.000.
     */
    private String update(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        String dob = call.field("DateOfBirth").trim();
        LocalDate date = LocalDate.parse(dob.contains("T") ? dob.substring(0, dob.indexOf('T')) : dob);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber, call.field("FirstName"), call.field("Surname"),
                call.field("EmailAddress"), call.field("MobileNumber"), date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 00:00:00");
        if (account.isAnonymous())
            throw new Soap.Fault(500, 6, "Customer not found.");

        for (String name : new String[] {"FirstName", "Surname", "EmailAddress", "MobileNumber"})
            account.details.put(name, call.field(name).trim());
        account.details.put("DateOfBirth", date.toString());
        return "";
    }

    /**
     * The member whose reward number the request names, after its hash check; an anonymous number has
     * no customer record.
     */
    private StubServer.Account signedInMember(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber);
        if (account.isAnonymous())
            throw new Soap.Fault(500, 6, "Customer not found.");
        return account;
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
