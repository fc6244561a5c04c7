/*
 * Stands in for the game's own server and for the web dictionary site. Port 8080 answers the word
 * meaning query of WebSearchActivity as JSON ({"meaning": "..."}, 404 for an unknown word); port 80
 * answers the form post of DictionaryRus with a cp1251 HTML page: the word in an h1, then its
 * definition up to a br, or a page without a definition. Both look words up in stubs/meanings.txt
 * (UTF-8, one word a line: WORD|source|definition, source being server, web or both).
 */
package by.briretor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class MeaningServer
{
    private static final String MEANINGS = "stubs/meanings.txt";
    private static final Charset CP1251 = Charset.forName("cp1251");

    private static HttpServer server;
    private static HttpServer site;

    public static void main(String... args) throws IOException
    {
        start();
    }

    public static void start() throws IOException
    {
        Map<String, String> serverWords = new HashMap<String, String>();
        Map<String, String> webWords = new HashMap<String, String>();
        for(String line : Files.readAllLines(Paths.get(MEANINGS)))
        {
            String[] parts = line.split("\\|", 3);
            if(!parts[1].equals("web"))
            {
                serverWords.put(parts[0], parts[2]);
            }
            if(!parts[1].equals("server"))
            {
                webWords.put(parts[0], parts[2]);
            }
        }

        server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/balda/wordmeaningsjson", exchange ->
        {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String meaning = "ByWordEquals".equals(params.get("find")) ? serverWords.get(params.get("word")) : null;
            if(meaning == null)
            {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            else
            {
                String json = "{\"meaning\": \"" + meaning.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();

        site = HttpServer.create(new InetSocketAddress(80), 0);
        site.createContext("/", exchange ->
        {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Map<String, String> params = parse(body, CP1251);
            String word = params.get("f");
            String meaning = "q".equals(params.get("action")) ? webWords.get(word) : null;
            String html = meaning == null
                    ? "<html><body><p>Слово не найдено.</p></body></html>"
                    : "<html><body><h1>" + word + "</h1>\n" + meaning + "<br>\n</body></html>";
            send(exchange, 200, "text/html; charset=windows-1251", html.getBytes(CP1251));
        });
        site.start();
    }

    public static void stop()
    {
        server.stop(0);
        site.stop(0);
    }

    private static Map<String, String> parse(String form, Charset charset)
    {
        Map<String, String> params = new HashMap<String, String>();
        if(form != null)
        {
            for(String pair : form.split("&"))
            {
                String[] parts = pair.split("=", 2);
                if(parts.length == 2)
                {
                    params.put(URLDecoder.decode(parts[0], charset), URLDecoder.decode(parts[1], charset));
                }
            }
        }

        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
