package unnamed;

import androidx.core.util.Pair;

// A row of the config list: its id (first) and the entry's JSON text (second).
public class ConfigRecord extends Pair<Long, String> {
    public ConfigRecord(Long id, String json) {
        super(id, json);
    }
}
