// Stand-in for the SOAP (WCF) plumbing of the backend services: reads a SOAP 1.1 request, checks the
// SOAPAction and AccessTokenHash, and writes the compact reply envelope or the error reply the app's
// ServiceRequest reads (HTTP 500 + Fault with detail/ErrorCode, or HTTP 401 for an unknown app token).
package stubserver;

import com.sun.net.httpserver.HttpHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Soap
{
    static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String BASE_NS = "http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase";
    static final String HASH_SALT = "HASH_SALT_PLACEHOLDER";

    /**
     * One service path: answers an operation with the inner XML of its Result element.
     */
    interface Service
    {
        String answer(Soap call) throws Exception;
    }

    /**
     * An error reply: HTTP 401 (no body fault), or HTTP 500 with a Fault carrying the error code.
     */
    static final class Fault extends Exception
    {
        final int status;
        final int code;

        Fault(int status, int code, String message)
        {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final String op;
    final Element request;
    private final String opNs;
    private final String dataNs;

    private Soap(String op, Element request, String opNs)
    {
        this.op = op;
        this.request = request;
        this.opNs = opNs;
        String ns = opNs;
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && !BASE_NS.equals(n.getNamespaceURI()))
            {
                ns = n.getNamespaceURI();
                break;
            }
        }
        this.dataNs = ns;
    }

    static HttpHandler handler(StubServer server, String actionPrefix, Service service)
    {
        return exchange -> {
            String reply;
            try
            {
                if (!"POST".equals(exchange.getRequestMethod()))
                    throw new Fault(500, 4, "POST expected");
                Soap call = read(exchange.getRequestBody(), exchange.getRequestHeaders().getFirst("SOAPAction"), actionPrefix);
                synchronized (server)
                {
                    reply = call.reply(service.answer(call));
                }
            }
            catch (Fault fault)
            {
                if (fault.status == 401)
                {
                    StubServer.send(exchange, 401, "text/plain; charset=utf-8", fault.getMessage());
                    return;
                }
                StubServer.send(exchange, fault.status, "text/xml; charset=utf-8", fault(fault.code, fault.getMessage()));
                return;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                StubServer.send(exchange, 500, "text/xml; charset=utf-8", fault(4, "An unexpected error has occurred."));
                return;
            }
            StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply);
        };
    }

    private static Soap read(InputStream body, String soapAction, String actionPrefix) throws Exception
    {
        String action = soapAction == null ? "" : soapAction.trim();
        if (action.length() >= 2 && action.startsWith("\"") && action.endsWith("\""))
            action = action.substring(1, action.length() - 1);
        if (!action.startsWith(actionPrefix))
            throw new Fault(500, 4, "Unknown SOAPAction " + action);
        String op = action.substring(actionPrefix.length());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
        Element soapBody = child(envelope, "Body");
        Element opElement = soapBody == null ? null : firstElement(soapBody);
        if (opElement == null || !op.equals(opElement.getLocalName()))
            throw new Fault(500, 4, "The SOAPAction " + op + " does not match the body");
        Element request = child(opElement, "request");
        if (request == null)
            throw new Fault(500, 4, "No request element");
        return new Soap(op, request, opElement.getNamespaceURI());
    }

    /**
     * Raw text of the request's direct child with this local name, or null.
     */
    String field(String localName)
    {
        Element e = child(request, localName);
        return e == null ? null : e.getTextContent();
    }

    /**
     * Checks AccessTokenHash = getHash(IMEI, hash date, middle values..., token) against the token
     * issued for the reward number. No token means an unknown or ended session: HTTP 401.
     */
    void checkHash(String token, String... middle) throws Fault
    {
        if (token == null)
            throw new Fault(401, 0, "Unknown or expired access token");
        String hashDate;
        try
        {
            String dateTime = field("DateTime").trim();
            int t = dateTime.indexOf('T');
            for (char c : new char[] {'.', '+', 'Z'})
            {
                int cut = dateTime.indexOf(c, t);
                if (t >= 0 && cut > t)
                    dateTime = dateTime.substring(0, cut);
            }
            hashDate = LocalDateTime.parse(dateTime).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        }
        catch (Exception ex)
        {
            throw new Fault(500, 1, "Hashing token provided is incorrect.");
        }
        String[] values = new String[middle.length + 3];
        values[0] = field("IMEI");
        values[1] = hashDate;
        System.arraycopy(middle, 0, values, 2, middle.length);
        values[values.length - 1] = token;
        if (!hash(values).equals(field("AccessTokenHash")))
            throw new Fault(500, 1, "Hashing token provided is incorrect.");
    }

    /**
     * The rule of the app's Util.getHash: SHA-256 of the UTF-8 values (null as "") and the salt, lowercase hex.
     */
    static String hash(String... values)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (String v : values)
                sb.append(v == null ? "" : v);
            sb.append(HASH_SALT);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * One result field in the data-contract namespace; a null value leaves the field out.
     */
    static String el(String name, Object value)
    {
        return value == null ? "" : "<a:" + name + ">" + escape(value.toString()) + "</a:" + name + ">";
    }

    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String reply(String inner)
    {
        return "<s:Envelope xmlns:s=\"" + ENVELOPE_NS + "\"><s:Body>"
                + "<" + op + "Response xmlns=\"" + opNs + "\">"
                + "<" + op + "Result xmlns:a=\"" + dataNs + "\">" + inner + "</" + op + "Result>"
                + "</" + op + "Response></s:Body></s:Envelope>";
    }

    private static String fault(int code, String text)
    {
        return "<s:Envelope xmlns:s=\"" + ENVELOPE_NS + "\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>" + escape(text) + "</faultstring>"
                + "<detail><ErrorCode>" + code + "</ErrorCode></detail>"
                + "</s:Fault></s:Body></s:Envelope>";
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

    private static Element firstElement(Element parent)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }
}
