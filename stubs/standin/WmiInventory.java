/*
 * Part of the Hyper-V stand-ins (WinRMStandIn, PowerShellStandIn), which stand in for Windows
 * hosts with the Hyper-V role that can't be had here: the WMI objects of each host, read from an
 * inventory file, and the WQL queries that the project's Hyper-V connectors send, evaluated on
 * them (SELECT with a property list or *, FROM one class, WHERE with =, AND, OR, NOT, brackets
 * and NULL; string comparisons ignore case, as in WMI).
 *
 * The inventory: {"domain": "CORP", "login": "admin", "password": ..., "psVersion": "5.1.17763.1",
 *   "hosts": {"127.0.0.1": {"cimv2": {"Win32_Service": [{"Name": "vmms", "Started": true}], ...},
 *   "virtualization/v2": {...}, "MSCluster": {...}}, "127.0.0.2": {...}}}
 * A property value is a string, a number, a boolean, null, or an embedded object (such as
 * MSCluster_Resource.PrivateProperties).
 */
package standin;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WmiInventory {

    private static final Pattern TOKEN = Pattern.compile("\\s*('[^']*'|[(),=*]|[^\\s(),=*']+)");

    private final JSONObject inventory;

    public WmiInventory(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            inventory = JSONObject.parse(in);
        }
    }

    public String get(String key) {
        return (String) inventory.get(key);
    }

    public boolean hasHost(String address) {
        return hosts().containsKey(address);
    }

    public Iterable<String> addresses() {
        return hosts().keySet();
    }

    private JSONObject hosts() {
        return (JSONObject) inventory.get("hosts");
    }

    /**
     * @param login DOMAIN\\user, user@domain or user, as the client sends it
     * @return whether the login and password are those of the inventory's account
     */
    public boolean accepts(String login, String password) {
        String user = login;
        String domain = get("domain");
        if (login.contains("\\")) {
            domain = login.substring(0, login.indexOf('\\'));
            user = login.substring(login.indexOf('\\') + 1);
        } else if (login.contains("@")) {
            domain = login.substring(login.indexOf('@') + 1);
            user = login.substring(0, login.indexOf('@'));
        }
        return user.equalsIgnoreCase(get("login")) && domain.equalsIgnoreCase(get("domain"))
                && get("password").equals(password);
    }

    /**
     * Runs a WQL query on the objects of one host.
     *
     * @param namespace the namespace under root, such as cimv2
     * @return each object found, with the selected properties under their names in the inventory
     */
    public List<Map<String, Object>> query(String address, String namespace, String wql) {
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(wql.trim());
        while (m.find()) {
            tokens.add(m.group(1));
        }
        int from = indexOf(tokens, "FROM");
        int where = indexOf(tokens, "WHERE");
        List<String> selected = new ArrayList<String>();
        for (String token : tokens.subList(1, from)) {
            if (!token.equals(",")) {
                selected.add(token);
            }
        }
        String className = tokens.get(from + 1);
        List<String> condition = where < 0 ? null : tokens.subList(where + 1, tokens.size());

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        JSONObject host = (JSONObject) hosts().get(address);
        JSONObject classes = host == null ? null : (JSONObject) host.get(namespace);
        JSONArray objects = classes == null ? null : (JSONArray) classes.get(className);
        if (objects == null) {
            return result;
        }
        for (Object o : objects) {
            JSONObject object = (JSONObject) o;
            if (condition != null) {
                int[] position = { 0 };
                if (!or(condition, position, object)) {
                    continue;
                }
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (String property : object.keySet()) {
                if (selected.contains("*") || indexOf(selected, property) >= 0) {
                    row.put(property, object.get(property));
                }
            }
            result.add(row);
        }
        return result;
    }

    private static int indexOf(List<String> tokens, String word) {
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).equalsIgnoreCase(word)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean or(List<String> t, int[] p, JSONObject object) {
        boolean result = and(t, p, object);
        while (p[0] < t.size() && t.get(p[0]).equalsIgnoreCase("OR")) {
            p[0]++;
            result |= and(t, p, object);
        }
        return result;
    }

    private static boolean and(List<String> t, int[] p, JSONObject object) {
        boolean result = factor(t, p, object);
        while (p[0] < t.size() && t.get(p[0]).equalsIgnoreCase("AND")) {
            p[0]++;
            result &= factor(t, p, object);
        }
        return result;
    }

    private static boolean factor(List<String> t, int[] p, JSONObject object) {
        String token = t.get(p[0]++);
        if (token.equalsIgnoreCase("NOT")) {
            return !factor(t, p, object);
        }
        if (token.equals("(")) {
            boolean result = or(t, p, object);
            p[0]++; // )
            return result;
        }
        p[0]++; // =
        String value = t.get(p[0]++);
        Object actual = null;
        for (String property : object.keySet()) {
            if (property.equalsIgnoreCase(token)) {
                actual = object.get(property);
            }
        }
        if (value.equalsIgnoreCase("NULL")) {
            return actual == null;
        }
        if (value.startsWith("'")) {
            value = value.substring(1, value.length() - 1);
        }
        return actual != null && String.valueOf(actual).equalsIgnoreCase(value);
    }
}
