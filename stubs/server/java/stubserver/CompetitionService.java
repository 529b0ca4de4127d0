// Stand-in for the Competition service (IMobileCompetitionService): enters a reward number into a prize
// draw of the CMS (a PRIZEDRAW node of data/cms/getnode.xml) while the draw is open, and once it has
// closed draws the winner and the runner up at random from its entrants and tells each entrant the result.
package stubserver;

import static stubserver.Soap.el;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

final class CompetitionService implements Soap.Service
{
    private final StubServer server;
    private final CmsService cms;

    CompetitionService(StubServer server, CmsService cms)
    {
        this.server = server;
        this.cms = cms;
    }

    @Override
    public String answer(Soap call) throws Exception
    {
        switch (call.op)
        {
            case "Register":
                return register(call);
            case "GetResult":
                return getResult(call);
            default:
                throw new Soap.Fault(500, 4, "Unknown operation " + call.op);
        }
    }

    /**
     * Records the entry while the draw is open; Succeeded is false before it opens and after it closes.
     */
    private String register(Soap call) throws Exception
    {
        StubServer.Account account = caller(call);
        String reference = call.field("CompetitionReference");
        boolean open = "AVAILABLE".equals(drawStatus(reference, 58));
        if (open)
            account.prizeDrawEntries.add(reference);
        return el("Succeeded", open);
    }

    /**
     * NotEntered for a reward number that did not enter, NotInitialised until the draw closes, then
     * Winner, RunnerUp or Loser from the draw made the first time a result is asked for after the close.
     */
    private String getResult(Soap call) throws Exception
    {
        StubServer.Account account = caller(call);
        String reference = call.field("CompetitionReference");
        String status = drawStatus(reference, 59);
        if (!account.prizeDrawEntries.contains(reference))
            return el("Status", "NotEntered");
        if (!"CLOSED".equals(status))
            return el("Status", "NotInitialised");

        List<String> drawn = server.prizeDrawResults.computeIfAbsent(reference, this::draw);
        int place = drawn.indexOf(account.rewardNumber);
        return el("Status", place == 0 ? "Winner" : place == 1 ? "RunnerUp" : "Loser");
    }

    /**
     * The draw's entrants in a random order: the first wins and the second is the runner up.
     */
    private List<String> draw(String reference)
    {
        List<String> entrants = new ArrayList<>();
        for (StubServer.Account account : server.accounts.values())
        {
            if (account.prizeDrawEntries.contains(reference))
                entrants.add(account.rewardNumber);
        }
        Collections.shuffle(entrants, server.random);
        return entrants;
    }

    private StubServer.Account caller(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, call.field("CompetitionReference"), rewardNumber);
        return account;
    }

    /**
     * The prize draw's status at the stand-in's time; an unknown reference is a fault with the given code.
     */
    private String drawStatus(String reference, int errorCode) throws Exception
    {
        Element node = reference == null ? null : cms.node(reference);
        if (node == null || !"PRIZEDRAW".equals(StubServer.text(node, "Type")))
            throw new Soap.Fault(500, errorCode, "Unknown competition " + reference);
        return StubServer.text(node, "Status");
    }
}
