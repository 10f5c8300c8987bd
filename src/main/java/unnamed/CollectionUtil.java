/*
 * Copies an array into a new, growable ArrayList that is no longer tied to the array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class CollectionUtil {

    public static <T> ArrayList<T> arrayListOf(T[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
