// Stand-in for the TradeIn service (IMobileTradeInService): trade-in values looked up in the catalogue
// (data/tradein_catalogue.xml), the trade-in basket of each reward number, and the free lookups that an
// anonymous number has left today.
package stubserver;

import static stubserver.Soap.el;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class TradeInService implements Soap.Service
{
    //FREE LOOKUPS A DAY FOR AN ANONYMOUS NUMBER; MEMBERS HAVE NO LIMIT
    static final int FREE_SCANS_PER_DAY = 3;

    private final StubServer server;
    private final Map<String, LocalDate> scanDay = new HashMap<>();
    private final Map<String, Integer> scansToday = new HashMap<>();

    TradeInService(StubServer server)
    {
        this.server = server;
    }

    @Override
    public String answer(Soap call) throws Exception
    {
        switch (call.op)
        {
            case "GetValue":
                return getValue(call);
            case "GetItems":
                return items(account(call).basket);
            case "AddItem":
                return addItem(call);
            case "RemoveItems":
                List<String> skus = strings(call.request, "SkuList");
                account(call, String.join(",", skus)).basket.removeIf(sku -> skus.stream().anyMatch(sku::equalsIgnoreCase));
                return "";
            case "RefreshValues":
                List<String> refresh = strings(call.request, "Skus");
                account(call, String.join(",", refresh));
                return items(refresh);
            default:
                throw new Soap.Fault(500, 4, "Unknown operation " + call.op);
        }
    }

    /**
     * The items whose barcode or SKU is the phrase, else those whose title holds every word of it.
     * An anonymous number uses up one of its free lookups a day; past them it gets no items and the reminder.
     */
    private String getValue(Soap call) throws Exception
    {
        String phrase = call.field("SkuEanPhrase");
        StubServer.Account account = account(call, phrase);
        String expires = LocalDate.now().atTime(23, 59, 59).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));

        int remaining = FREE_SCANS_PER_DAY;
        if (account.isAnonymous())
        {
            LocalDate today = LocalDate.now();
            int used = today.equals(scanDay.get(account.rewardNumber)) ? scansToday.get(account.rewardNumber) : 0;
            if (used >= FREE_SCANS_PER_DAY)
                return el("ScansRemaining", 0) + el("ShowReminderMessage", true) + el("ExpirationDate", expires) + "<a:Items/>";
            scanDay.put(account.rewardNumber, today);
            scansToday.put(account.rewardNumber, used + 1);
            remaining = FREE_SCANS_PER_DAY - used - 1;
        }

        String wanted = phrase == null ? "" : phrase.trim().toLowerCase(Locale.ROOT);
        List<Element> found = new ArrayList<>();
        for (Element item : catalogue())
        {
            if (wanted.equals(StubServer.text(item, "Barcode")) || wanted.equalsIgnoreCase(StubServer.text(item, "Sku")))
                found.add(item);
        }
        if (found.isEmpty() && !wanted.isEmpty())
        {
            for (Element item : catalogue())
            {
                List<String> titleWords = Arrays.asList(StubServer.text(item, "Title").toLowerCase(Locale.ROOT).split("\\s+"));
                if (titleWords.containsAll(Arrays.asList(wanted.split("\\s+"))))
                    found.add(item);
            }
        }
        StringBuilder items = new StringBuilder();
        for (Element item : found)
            items.append(item(item));
        return el("ScansRemaining", remaining) + el("ShowReminderMessage", false) + el("ExpirationDate", expires)
                + "<a:Items>" + items + "</a:Items>";
    }

    /**
     * Puts a catalogue product in the basket; the values the app sends only feed the hash.
     */
    private String addItem(Soap call) throws Exception
    {
        Element item = child(call.request, "TradeInItem");
        String[] fields = {"Sku", "Barcode", "Title", "Platform", "PackshotUrl", "Cash", "TradeIn", "OnlineCash", "OnlineTradeIn", "EstimatedRewardPoints"};
        String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            Element field = item == null ? null : child(item, fields[i]);
            values[i] = field == null ? null : field.getTextContent();
        }
        StubServer.Account account = account(call, values);
        if (product(values[0]) == null)
            throw new Soap.Fault(500, 38, "Failed to add the trade in item.");
        if (account.basket.stream().noneMatch(values[0]::equalsIgnoreCase))
            account.basket.add(values[0]);
        return "";
    }

    /**
     * The account of the request's RewardNumber, once its AccessTokenHash (RewardNumber, then the
     * given values) checks out.
     */
    private StubServer.Account account(Soap call, String... values) throws Soap.Fault
    {
        String rewardNumber = call.field("RewardNumber");
        StubServer.Account account = rewardNumber == null ? null : server.accounts.get(rewardNumber);
        String[] middle = new String[values.length + 1];
        middle[0] = rewardNumber;
        System.arraycopy(values, 0, middle, 1, values.length);
        call.checkHash(account == null ? null : account.accessToken, middle);
        return account;
    }

    /**
     * The catalogue products with these SKUs, in the order given; unknown SKUs are left out.
     */
    private String items(List<String> skus) throws Exception
    {
        StringBuilder items = new StringBuilder();
        for (String sku : skus)
        {
            Element item = product(sku);
            if (item != null)
                items.append(item(item));
        }
        return "<a:Items>" + items + "</a:Items>";
    }

    private String item(Element item)
    {
        StringBuilder xml = new StringBuilder("<a:TradeInItem>");
        for (String field : new String[] {"Sku", "Barcode", "Title", "Platform", "Cash", "TradeIn", "EstimatedRewardPoints"})
            xml.append(el(field, StubServer.text(item, field)));
        // The app turns a packshot URL that starts "http:" into "https:", which the stand-in doesn't
        // serve. A URL scheme is case-insensitive, so the capital "HTTP:" is left alone and still loads.
        return xml.append(el("PackshotUrl", "HTTP://127.0.0.1:" + server.port + StubServer.text(item, "PackshotUrl")))
                .append("</a:TradeInItem>").toString();
    }

    private Element product(String sku) throws Exception
    {
        for (Element item : catalogue())
        {
            if (StubServer.text(item, "Sku").equalsIgnoreCase(sku))
                return item;
        }
        return null;
    }

    private List<Element> catalogue() throws Exception
    {
        NodeList list = StubServer.parse(new File(server.dataDir, "tradein_catalogue.xml")).getElementsByTagName("Item");
        List<Element> items = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++)
            items.add((Element) list.item(i));
        return items;
    }

    /**
     * The texts of the string array under the request's child with this local name.
     */
    private static List<String> strings(Element request, String localName)
    {
        List<String> values = new ArrayList<>();
        Element array = child(request, localName);
        for (Node n = array == null ? null : array.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                values.add(n.getTextContent());
        }
        return values;
    }

    private static Element child(Element parent, String localName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return (Element) n;
        }
        return null;
    }
}
