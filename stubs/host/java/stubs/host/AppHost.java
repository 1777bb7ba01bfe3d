// The start command's entry (see the README): runs the app under Robolectric with Host, playing
// the lines of the file named by -Dapp.input.
package stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String input = System.getProperty("app.input", "");
        try (Host host = new Host(System.out)) {
            host.run(input.isEmpty() ? java.util.List.of() : Files.readAllLines(Paths.get(input), StandardCharsets.UTF_8));
        }
    }
}
