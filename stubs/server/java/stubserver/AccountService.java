// Stand-in for the Account service (IMobileAccountService): the account summary of a reward number,
// from the member's record (data/accounts.xml, kept in memory) or zero balances for an anonymous number;
// the member's arena-time credits and debits; new single-use redemption tokens for the reward card;
// and the Get and Update of a member's details on that record.
package stubserver;

import static stubserver.Soap.el;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
            case "GetAirtimeTransactions":
                return getAirtimeTransactions(call);
            case "GetRedemptionTokens":
                return getRedemptionTokens(call);
            case "GetFreshdeskRestoreId":
            case "SetFreshdeskRestoreId":
                return freshdeskRestoreId(call);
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
                + el("AccountType", account.isAnonymous() ? "LOYALTYSCHEME" : d.getOrDefault("AccountType", "LOYALTYSCHEME"))
                + airtimeSummary(account.parts.get("Airtime"))
                + subscription(account.parts.get("Subscription"));
    }

    /**
     * The arena-time balance: the tokens left on the credits that have not expired, their worth, and
     * the tokens of the credit that expires first. Nothing for an account without arena time.
     */
    private static String airtimeSummary(Element airtime)
    {
        if (airtime == null)
            return "";
        int tokens = 0;
        int tokensToExpire = 0;
        LocalDateTime firstExpiry = null;
        for (Element credit : children(airtime, "Credit"))
        {
            LocalDateTime expiry = days(credit, "ExpiresInDays");
            int left = tokensLeft(credit);
            if (left <= 0 || expiry.isBefore(LocalDateTime.now()))
                continue;
            tokens += left;
            if (firstExpiry == null || expiry.isBefore(firstExpiry))
            {
                firstExpiry = expiry;
                tokensToExpire = left;
            }
        }
        return "<a:Airtime>" + el("Balance", money(tokens * number(StubServer.text(airtime, "TokenValue"))))
                + el("Tokens", tokens)
                + el("TokensToExpire", tokensToExpire)
                + el("TokenExpiryDate", firstExpiry == null ? null : date(firstExpiry))
                + "</a:Airtime>";
    }

    /**
     * The member's subscription, with its start and end dates counted from now; nothing for none.
     */
    private static String subscription(Element record)
    {
        if (record == null)
            return "";
        return "<a:Subscription>" + el("Id", StubServer.text(record, "Id"))
                + el("Description", StubServer.text(record, "Description"))
                + el("SchemeName", StubServer.text(record, "SchemeName"))
                + el("TierName", StubServer.text(record, "TierName"))
                + el("DiscountCode", StubServer.text(record, "DiscountCode"))
                + el("StartDate", date(days(record, "DaysAgo")))
                + el("EndDate", date(days(record, "EndsInDays")))
                + "</a:Subscription>";
    }

    /**
     * Every arena-time credit of the member, each with the debits drawn against it.
     */
    private String getAirtimeTransactions(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber);

        Element airtime = account.parts.get("Airtime");
        StringBuilder reply = new StringBuilder("<a:Transactions>");
        for (Element credit : airtime == null ? new ArrayList<Element>() : children(airtime, "Credit"))
        {
            // The credit's own fields go before its debits: the app takes the first Id and Date it finds
            reply.append("<a:Credit>").append(el("Id", child(credit, "Id")))
                    .append(el("Date", date(days(credit, "DaysAgo"))))
                    .append(el("ExpiryDate", date(days(credit, "ExpiresInDays"))))
                    .append(el("DebitHeader", "Credited: " + child(credit, "Tokens") + " credits"))
                    .append(el("DebitFooter", "Remaining: " + tokensLeft(credit) + " credits"))
                    .append(el("Description", child(credit, "Description")))
                    .append("<a:DebitTransactions>");
            for (Element debit : children(credit, "Debit"))
            {
                reply.append("<a:Debit>").append(el("Id", StubServer.text(debit, "Id")))
                        .append(el("Description", StubServer.text(debit, "Description") + ": " + StubServer.text(debit, "Tokens") + " credits"))
                        .append(el("Date", date(days(debit, "DaysAgo"))))
                        .append("</a:Debit>");
            }
            reply.append("</a:DebitTransactions></a:Credit>");
        }
        return reply.append("</a:Transactions>").toString();
    }

    /**
     * NumToRetrieve new reward-card codes, unique among all issued, remembered for the reward number.
     */
    private String getRedemptionTokens(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        String numToRetrieve = call.field("NumToRetrieve");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber, numToRetrieve);

        int count;
        try
        {
            count = Integer.parseInt(numToRetrieve.trim());
        }
        catch (RuntimeException ex)
        {
            count = 0;
        }
        if (count <= 0 || count > 100)
            throw new Soap.Fault(500, 27, "Failed to retrieve redemption tokens.");

        StringBuilder reply = new StringBuilder("<a:Tokens>");
        for (int i = 0; i < count; i++)
        {
            String token;
            do
            {
                token = server.newToken(8).toUpperCase(Locale.ROOT);
            }
            while (issued(token));
            account.redemptionTokens.add(token);
            reply.append(el("string", token));
        }
        return reply.append("</a:Tokens>").toString();
    }

    private boolean issued(String token)
    {
        for (StubServer.Account a : server.accounts.values())
        {
            if (a.redemptionTokens.contains(token))
                return true;
        }
        return false;
    }

    /**
     * A credit's tokens less those of its debits.
     */
    private static int tokensLeft(Element credit)
    {
        int left = (int) number(child(credit, "Tokens"));
        for (Element debit : children(credit, "Debit"))
            left -= (int) number(StubServer.text(debit, "Tokens"));
        return left;
    }

    /**
     * Now, moved by the record's day count: back for DaysAgo, forward otherwise.
     */
    private static LocalDateTime days(Element record, String name)
    {
        long n = (long) number(child(record, name));
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        return "DaysAgo".equals(name) ? now.minusDays(n) : now.plusDays(n);
    }

    private static String date(LocalDateTime time)
    {
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    private static List<Element> children(Element parent, String localName)
    {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && localName.equals(n.getLocalName()))
                list.add((Element) n);
        }
        return list;
    }

    /**
     * Text of the direct child with this local name, trimmed, or null.
     */
    private static String child(Element parent, String localName)
    {
        List<Element> list = children(parent, localName);
        return list.isEmpty() ? null : list.get(0).getTextContent().trim();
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
