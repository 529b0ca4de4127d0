// Stand-in for the Orders service (IMobileOrdersService): a reward number's pre-orders, kept per
// reward number in data/preorders.xml (a number with none gets an empty list). A ReleaseHoursAgo there
// is sent as the ReleaseDate that many hours before the stand-in's time.
package stubserver;

import static stubserver.Soap.el;

import java.io.File;
import java.time.format.DateTimeFormatter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class OrdersService implements Soap.Service
{
    private final StubServer server;

    OrdersService(StubServer server)
    {
        this.server = server;
    }

    @Override
    public String answer(Soap call) throws Exception
    {
        switch (call.op)
        {
            case "GetPreOrders":
                return getPreOrders(call);
            default:
                throw new Soap.Fault(500, 4, "Unknown operation " + call.op);
        }
    }

    private String getPreOrders(Soap call) throws Exception
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        call.checkHash(account == null ? null : account.accessToken, rewardNumber);

        StringBuilder preOrders = new StringBuilder("<a:PreOrders>");
        NodeList members = StubServer.parse(new File(server.dataDir, "preorders.xml")).getElementsByTagName("Member");
        for (int i = 0; i < members.getLength(); i++)
        {
            Element member = (Element) members.item(i);
            if (!rewardNumber.equals(member.getAttribute("RewardNumber")))
                continue;
            NodeList list = member.getElementsByTagName("PreOrder");
            for (int j = 0; j < list.getLength(); j++)
                preOrders.append("<a:PreOrder>").append(fields((Element) list.item(j))).append("</a:PreOrder>");
        }
        return preOrders.append("</a:PreOrders>").toString();
    }

    /**
     * The pre-order's fields as kept, with site paths ("/images/...") made absolute on this server.
     */
    private String fields(Element preOrder)
    {
        StringBuilder sb = new StringBuilder();
        for (Node n = preOrder.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            String value = n.getTextContent().trim();
            if ("ReleaseHoursAgo".equals(n.getLocalName()))
                sb.append(el("ReleaseDate", server.now().minusHours(Long.parseLong(value)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))));
            else
                sb.append(el(n.getLocalName(), value.startsWith("/") ? "http://127.0.0.1:" + server.port + value : value));
        }
        return sb.toString();
    }
}
