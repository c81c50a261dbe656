/*
 * Stand-in for a TSI device, to try the module by hand: it connects to the device server on
 * 127.0.0.1, sends its IMEI as the first line and prints every line it receives. It answers a
 * TCP.Client.Send,0,"..." command with the quoted text, each &(Name) in it replaced by the value
 * given as Name=value when it is started.
 *
 * java stubs/DeviceStandIn.java PORT IMEI [Name=value ...]
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceStandIn {
    private static final Pattern SEND = Pattern.compile("TCP\\.Client\\.Send,0,\"(.*)\"");
    private static final Pattern PLACEHOLDER = Pattern.compile("&\\(([^)]+)\\)");

    public static void main(String[] args) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            values.put(pair[0], pair[1]);
        }
        try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(args[0]));
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            out.println(args[1]);
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(line);
                Matcher send = SEND.matcher(line);
                if (send.find()) {
                    Matcher placeholder = PLACEHOLDER.matcher(send.group(1));
                    StringBuilder reply = new StringBuilder();
                    while (placeholder.find()) {
                        String value = values.getOrDefault(placeholder.group(1), placeholder.group());
                        placeholder.appendReplacement(reply, Matcher.quoteReplacement(value));
                    }
                    out.println(placeholder.appendTail(reply));
                }
            }
        }
    }
}
