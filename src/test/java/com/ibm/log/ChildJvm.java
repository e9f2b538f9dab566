package com.ibm.log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts a program's main class in a child JVM on the test class path, and
 * waits for files it writes.
 */
public final class ChildJvm {

    /**
     * Static helpers only; no instances.
     */
    private ChildJvm() {
    }

    public static Process start(Path workDir, List<String> prefix, List<String> jvmOptions, String mainClass,
            String... args) throws IOException {
        // The prefix comes before the java executable, so a wrapper command can run the JVM.
        List<String> command = new ArrayList<>(prefix);
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(jvmOptions);
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into console.txt in the work folder; writing to a file leaves
        // no pipe for the test to drain.
        return new ProcessBuilder(command).directory(workDir.toFile())
                .redirectErrorStream(true).redirectOutput(workDir.resolve("console.txt").toFile()).start();
    }

    /** Waits up to the timeout until the file's text passes the test; returns the last text read. */
    public static String await(Path file, Predicate<String> done, long timeoutMillis) throws Exception {
        // Polls every 100 ms until the deadline and returns the last text read, an empty string if
        // the file never appeared, so callers assert on the content even on timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (Files.exists(file)) {
                text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                if (done.test(text)) {
                    break;
                }
            }
            Thread.sleep(100);
        }
        return text;
    }
}
