// Stand-in for the AppAccess service (IMobileAppAccessService): registers a device as a new anonymous
// reward number, and exchanges a signed-in member's OIDC access token for an app token.
package stubserver;

import static stubserver.Soap.el;

final class AppAccessService implements Soap.Service
{
    private final StubServer server;

    AppAccessService(StubServer server)
    {
        this.server = server;
    }

    @Override
    public String answer(Soap call) throws Exception
    {
        switch (call.op)
        {
            case "RegisterDevice":
                return registerDevice(call);
            case "ExchangeToken":
                return exchangeToken(call);
            default:
                throw new Soap.Fault(500, 4, "Unknown operation " + call.op);
        }
    }

    /**
     * Makes a new anonymous "A" reward number for the device, with a random device token and app token.
     */
    private String registerDevice(Soap call) throws Exception
    {
        String imei = call.field("IMEI");
        if (imei == null || imei.trim().isEmpty() || call.field("DateTime") == null)
            throw new Soap.Fault(500, 3, "Failed to add device to internal database.");

        String rewardNumber;
        do
        {
            rewardNumber = "A" + String.format("%012d", Math.floorMod(server.random.nextLong(), 1000000000000L));
        }
        while (server.accounts.containsKey(rewardNumber));

        StubServer.Account account = new StubServer.Account(rewardNumber);
        account.imei = imei;
        account.manufacturer = call.field("Manufacturer");
        account.model = call.field("Model");
        account.release = call.field("Release");
        account.deviceToken = server.newToken(16);
        account.accessToken = server.newToken(24);
        server.accounts.put(rewardNumber, account);

        return el("DeviceToken", account.deviceToken) + el("AccessToken", account.accessToken) + el("RewardNumber", rewardNumber);
    }

    /**
     * Checks that the OIDC access token was issued to the member named by RewardNumber, moves the
     * anonymous number's trade-in basket to the member, and gives the member a new app token. The
     * anonymous app token stops working.
     */
    private String exchangeToken(Soap call) throws Exception
    {
        String oidcToken = call.field("GameAccountAccessToken");
        String anonymousNumber = call.field("AnonymousRewardNumber");
        String rewardNumber = call.field("RewardNumber");

        StubServer.Account anonymous = anonymousNumber == null ? null : server.accounts.get(anonymousNumber);
        call.checkHash(anonymous == null ? null : anonymous.accessToken, oidcToken, anonymousNumber, rewardNumber);

        String signedIn = server.signIn.memberFor(oidcToken);
        if (signedIn == null || !signedIn.equals(rewardNumber))
            throw new Soap.Fault(500, 39, "Failed to generate a User Authentication Token");
        StubServer.Account member = server.member(rewardNumber);
        if (member == null)
            throw new Soap.Fault(500, 6, "Customer not found.");

        if (anonymous != member)
        {
            for (String sku : anonymous.basket)
            {
                if (!member.basket.contains(sku))
                    member.basket.add(sku);
            }
            anonymous.basket.clear();
            anonymous.accessToken = null;
        }

        member.imei = anonymous.imei;
        member.deviceToken = anonymous.deviceToken;
        member.manufacturer = anonymous.manufacturer;
        member.model = anonymous.model;
        member.release = anonymous.release;
        member.accessToken = server.newToken(24);

        return el("AccessToken", member.accessToken) + el("RewardNumber", rewardNumber);
    }
}
