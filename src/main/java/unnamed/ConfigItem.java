/*
 * An immutable pair of a name and an index; position is fixed at construction and does not follow
 * later moves in the list.
 */
package unnamed;

// One entry of a config list: its name and its place in the list.
public class ConfigItem {
    public final String name;
    public final int position;

    public ConfigItem(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
