// Part of the stand-in host used to run the add-on here (the start): starts the add-on in the
// stand-in host, then reads lines "<ticks> [KEY ...]" from standard input, runs that many ticks with
// those keys held, and prints every chat message, action-bar text and title the player receives.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Host host = Host.start(Path.of(args[0]));
        int printed = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String[] keys = Arrays.copyOfRange(words, 1, words.length);
            for (int i = Integer.parseInt(words[0]); i > 0; i--) {
                host.tick(keys);
                List<String> received = host.received();
                for (; printed < received.size(); printed++) {
                    System.out.println(received.get(printed));
                }
            }
        }
    }
}
