package common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /**
     * Turns one item into another (see map).
     */
    public interface Mapper<T, R> {
        R apply(T item);
    }

    /**
     * Picks items (see removeMatching).
     */
    public interface Matcher<T> {
        boolean test(T item);
    }

    /**
     * The number of items; null gives 0.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * True when the list is null or has no items.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when the index is not a valid position in the list; every index is out of range of a
     * null list.
     */
    public static boolean isOutOfRange(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    /**
     * Null-safe List.equals: two nulls are equal, a null and a list are not.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A new list holding mapper's result for each item, in order; a null list gives an empty list.
     */
    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (T item : list) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    /**
     * Removes every item the matcher accepts and returns how many were removed.
     */
    public static <T> int removeMatching(Collection<T> collection, Matcher<? super T> matcher) {
        int removed = 0;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (matcher.test(iterator.next())) {
                iterator.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * The list as text for the log, e.g. "[a, b]"; null gives "null".
     */
    public static String format(List<?> list) {
        return String.valueOf(list);
    }
}
