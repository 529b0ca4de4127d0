// Stand-in for the app's backend: the SOAP services, the CMS and the OpenID Connect sign-in, served
// by one small JDK-only program on the port that src/main/assets/build_config.xml names.
// This class starts the server, routes each path to its service class and keeps the per-reward-number state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StubServer
{
    private static StubServer instance;

    final File dataDir;
    final String accountConfigUrl;
    final int port;

    //STATE, PER REWARD NUMBER
    final Map<String, Account> accounts = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final SignInService signIn;

    //PRIZE DRAWS: THE ENTRANTS OF EACH CLOSED DRAW IN THE ORDER DRAWN (WINNER, RUNNER UP, THEN THE OTHERS)
    final Map<String, List<String>> prizeDrawResults = new HashMap<>();

    //THE STAND-IN'S CLOCK IS THIS MACHINE'S, MOVED ON BY clockOffset
    private volatile Duration clockOffset = Duration.ZERO;

    private final HttpServer server;
    private final CmsService cms;

    /**
     * One reward number: its device, its app token, the member details (none for an anonymous "A" number),
     * its trade-in basket, the redemption tokens issued to it and its prize-draw entries.
     */
    static final class Account
    {
        final String rewardNumber;
        String imei;
        String deviceToken;
        String accessToken;
        String manufacturer;
        String model;
        String release;
        final Map<String, String> details = new LinkedHashMap<>();
        /** The record's elements by name, for the nested ones (Airtime, Subscription). */
        final Map<String, Element> parts = new HashMap<>();
        final List<String> basket = new ArrayList<>();
        final List<String> redemptionTokens = new ArrayList<>();
        final Set<String> prizeDrawEntries = new LinkedHashSet<>();

        Account(String rewardNumber)
        {
            this.rewardNumber = rewardNumber;
        }

        boolean isAnonymous()
        {
            return rewardNumber.startsWith("A");
        }
    }

    private StubServer(File root) throws Exception
    {
        dataDir = new File(root, "stubs/server/data");
        Element config = liveConfig(new File(root, "src/main/assets/build_config.xml"));
        accountConfigUrl = text(config, "account_config_url");
        port = URI.create(text(config, "cms_url")).getPort();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/Account.svc", Soap.handler(this, "http://www.game.co.uk/Mobile/Account/v1/IMobileAccountService/", new AccountService(this)));
        server.createContext("/AppAccess.svc", Soap.handler(this, "http://www.game.co.uk/Mobile/AppAccess/v1/IMobileAppAccessService/", new AppAccessService(this)));
        server.createContext("/TradeIn.svc", Soap.handler(this, "http://www.game.co.uk/Mobile/TradeIn/v1/IMobileTradeInService/", new TradeInService(this)));
        server.createContext("/Orders.svc", Soap.handler(this, "http://www.game.co.uk/Mobile/Orders/v1/IMobileOrdersService/", new OrdersService(this)));
        cms = new CmsService(this);
        server.createContext("/cms/", cms::handleCms);
        server.createContext("/images/", cms::handleImage);
        server.createContext("/Competition.svc", Soap.handler(this, "http://www.game.co.uk/Mobile/Competition/v1/IMobileCompetitionService/", new CompetitionService(this, cms)));
        signIn = new SignInService(this);
        server.createContext(URI.create(accountConfigUrl).getPath() + "/", signIn);
    }

    /**
     * Starts the server once per JVM and returns the running instance. Files are looked up from the
     * project root, the working directory unless the system property stubserver.root names another.
     */
    public static synchronized StubServer start()
    {
        if (instance != null)
            return instance;

        try
        {
            StubServer stub = new StubServer(new File(System.getProperty("stubserver.root", ".")));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so start
            // from a daemon thread: the server then never keeps a test JVM alive.
            Thread starter = new Thread(stub.server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            instance = stub;
            return instance;
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("Failed to start the stand-in backend: " + ex.getMessage(), ex);
        }
    }

    public static void main(String[] args) throws Exception
    {
        StubServer stub = start();
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + stub.port + "/");
        Thread.currentThread().join();
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Moves the stand-in's clock on by offset from this machine's time (zero sets it back), as if that
     * much time had passed for the backend: campaign statuses and prize draws follow it.
     */
    public void setClockOffset(Duration offset)
    {
        clockOffset = offset;
    }

    /**
     * The stand-in's time, in this machine's time zone like the dates of the data and the requests.
     */
    LocalDateTime now()
    {
        return LocalDateTime.now().plus(clockOffset);
    }

    /**
     * The CMS, whose published home document a test may change.
     */
    public CmsService cms()
    {
        return cms;
    }

    /**
     * A new random token of the given number of bytes, as lowercase hex.
     */
    String newToken(int bytes)
    {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * The member record with this reward number from data/accounts.xml, or null.
     */
    Element memberRecord(String rewardNumber) throws Exception
    {
        NodeList list = parse(new File(dataDir, "accounts.xml")).getElementsByTagName("Account");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element record = (Element) list.item(i);
            if (rewardNumber == null || rewardNumber.equals(text(record, "RewardNumber")))
                return record;
        }
        return null;
    }

    /**
     * The in-memory account of a member, made from its data record on first use; null for an unknown number.
     */
    Account member(String rewardNumber) throws Exception
    {
        Account account = accounts.get(rewardNumber);
        if (account == null)
        {
            Element record = memberRecord(rewardNumber);
            if (record == null)
                return null;
            account = new Account(rewardNumber);
            for (Node n = record.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element)
                {
                    account.details.put(n.getLocalName(), n.getTextContent().trim());
                    account.parts.put(n.getLocalName(), (Element) n);
                }
            }
            accounts.put(rewardNumber, account);
        }
        return account;
    }

    static Document parse(File file) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setIgnoringComments(true);
        return factory.newDocumentBuilder().parse(file);
    }

    /**
     * Text of the first descendant with this local name, trimmed, or null.
     */
    static String text(Element parent, String localName)
    {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static Element liveConfig(File buildConfig) throws Exception
    {
        NodeList configs = parse(buildConfig).getDocumentElement().getElementsByTagName("config");
        for (int i = 0; i < configs.getLength(); i++)
        {
            Element config = (Element) configs.item(i);
            if ("Live".equals(config.getAttribute("name")))
                return config;
        }
        throw new IllegalStateException("No config named Live in " + buildConfig);
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        if (contentType != null)
            exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException
    {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, null, new byte[0]);
    }
}
