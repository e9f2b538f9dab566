/*
 * Stand-in for Windows PowerShell (powershell.exe), which can't be had here, for the commands
 * that the project's PowerShellScriptHandler sends to read Hyper-V hosts: $PSVersionTable, the
 * .NET check, Test-Connection, the password made secure through a named pipe, get-wmiobject on
 * this host (127.0.0.1) or with -computername and -credential on another host, and the scripts
 * hyperv_getdetailedwmiobject(_local).ps1. The WMI objects come from an inventory (see
 * WmiInventory); objects print as "Name : Value" lines, as Format-List does.
 *
 * The named pipe \\.\pipe\NAME is, off Windows, the file of that name in the working folder: the
 * tool writes the password into it, this stand-in reads and deletes it. A secure string is here
 * the hex form of the UTF-16LE password.
 *
 * Start: the script "powershell" beside this file, first on the PATH, with the environment
 * variables STANDIN_CLASSPATH (the class path of the build) and HYPERV_INVENTORY (the inventory).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PowerShellStandIn {

    private static final String LOCAL_HOST = "127.0.0.1";

    private final WmiInventory inventory;
    private final StringBuilder out = new StringBuilder();

    private PowerShellStandIn(WmiInventory inventory) {
        this.inventory = inventory;
    }

    public static void main(String[] args) throws Exception {
        // the tool passes one command line, which is split at each space
        String command = String.join(" ", args);
        PowerShellStandIn shell = new PowerShellStandIn(new WmiInventory(System.getenv("HYPERV_INVENTORY")));
        shell.run(command, args);
        System.out.print(shell.out);
        System.out.flush();
    }

    private void run(String command, String[] args) throws Exception {
        if (command.contains("$PSVersionTable")) {
            print("");
            print("Name                           Value");
            print("----                           -----");
            // Only PSVersion and PSEdition are shown; the real $PSVersionTable also lists
            // CLRVersion, BuildVersion and more.
            print("PSVersion                      " + inventory.get("psVersion"));
            print("PSEdition                      Desktop");
        } else if (command.contains("-file")) {
            script(Arrays.asList(args).subList(Arrays.asList(args).indexOf("-file") + 1, args.length));
        } else if (command.contains("Test-Connection")) {
            print(inventory.hasHost(find(command, "Test-Connection '?([^\\s']+)")) ? "ok" : "fail");
        } else if (command.contains("NamedPipeServerStream")) {
            String secret = readPipe(find(command, "NamedPipeServerStream\\('([^']+)'\\)"));
            if (command.contains("convertfrom-securestring")) {
                print(HexFormat.of().formatHex(secret.getBytes(StandardCharsets.UTF_16LE)));
            } else if (login(find(command, "-value '((?:[^']|'')*)'").replace("''", "'"), secret)) {
                query(find(command, "-computername '?([^\\s']+)"), command);
            }
        } else if (command.contains("get-wmiobject")) {
            query(LOCAL_HOST, command);
        } else if (command.contains("system.core")) {
            print("ok");
        } else {
            System.err.println("The term is not recognized as the name of a cmdlet: " + command);
        }
        print("end");
    }

    /** Runs hyperv_getdetailedwmiobject(_local).ps1 with its arguments. */
    private void script(List<String> words) throws Exception {
        String host = LOCAL_HOST;
        int query = 1;
        if (!words.get(0).contains("_local")) {
            if (!login(words.get(1), readPipe(words.get(2)))) {
                return;
            }
            host = words.get(3);
            query = 4;
        }
        String rest = String.join(" ", words.subList(query, words.size()));
        Matcher m = Pattern.compile("\"([^\"]*)\" (\\S+) (\\S+)").matcher(rest);
        m.find();
        List<Map<String, Object>> objects = inventory.query(host, m.group(2).substring("root/".length()), m.group(1));
        print(objects, m.group(3));
    }

    private boolean login(String login, String secret) {
        String password = new String(HexFormat.of().parseHex(secret), StandardCharsets.UTF_16LE);
        if (!inventory.accepts(login, password)) {
            System.err.println("Get-WmiObject : Access is denied. (Exception from HRESULT: 0x80070005 (E_ACCESSDENIED))");
            System.err.flush();
            print("ok");
            return false;
        }
        return true;
    }

    private void query(String host, String command) {
        if (!inventory.hasHost(host)) {
            System.err.println("Get-WmiObject : The RPC server is unavailable. (Exception from HRESULT: 0x800706BA)");
            System.err.flush();
            print("ok");
            return;
        }
        String wql = find(command, "-query \\\\?\"(.*?)\\\\?\" ");
        String namespace = find(command, "-namespace 'root/([^']+)'");
        print(inventory.query(host, namespace, wql), null);
    }

    /** Prints the objects as Format-List does, the embedded object named expanded into its properties. */
    @SuppressWarnings("unchecked")
    private void print(List<Map<String, Object>> objects, String expanded) {
        if (objects.isEmpty()) {
            print("ok");
            return;
        }
        for (Map<String, Object> object : objects) {
            print("");
            // Only __GENUS is shown, while real WMI objects also list __CLASS, __PATH and the
            // other system properties.
            print("__GENUS          : 2");
            List<Map.Entry<String, Object>> properties = new ArrayList<Map.Entry<String, Object>>(object.entrySet());
            if (expanded != null && object.get(expanded) instanceof Map) {
                properties.remove(Map.entry(expanded, object.get(expanded)));
                properties.addAll(((Map<String, Object>) object.get(expanded)).entrySet());
            }
            for (Map.Entry<String, Object> property : properties) {
                Object value = property.getValue();
                String text = value instanceof Boolean ? ((Boolean) value ? "True" : "False") : String.valueOf(value);
                // Names are padded to 16 characters, where Format-List pads to the longest name.
                print(String.format("%-16s : %s", property.getKey(), value == null ? "" : text));
            }
        }
        print("");
    }

    private static String find(String command, String regex) {
        Matcher m = Pattern.compile(regex).matcher(command);
        if (!m.find()) {
            throw new IllegalArgumentException(command);
        }
        return m.group(1);
    }

    /** Prints "pending", then waits for the tool to write into the pipe. */
    private static String readPipe(String name) throws IOException, InterruptedException {
        System.out.println("pending");
        System.out.flush();
        Path pipe = Paths.get("\\\\.\\pipe\\" + name);
        // Gives up after 600 × 50 ms = 30 s, unlike WaitForConnection, which blocks without a time
        // limit.
        for (int i = 0; i < 600 && (!Files.exists(pipe) || Files.size(pipe) == 0); i++) {
            Thread.sleep(50);
        }
        String secret = new String(Files.readAllBytes(pipe), StandardCharsets.UTF_8).trim();
        Files.delete(pipe);
        return secret;
    }

    private void print(String line) {
        out.append(line).append('\n');
    }
}
