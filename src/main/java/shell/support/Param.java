package shell.support;

import java.util.HashMap;

/**
 * Key/value pairs given in one row, as in new Param("progressTip", text, "showVersion", true).
 */
public class Param {
    private HashMap<String, Object> values = new HashMap<>();

    public Param(Object... params) {
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put(String.valueOf(params[i]), params[i + 1]);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Null when the key was not given.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
