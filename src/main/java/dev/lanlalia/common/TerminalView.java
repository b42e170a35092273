/*
 * Merges raw values into counted entries, filters them by space-separated search terms, sorts them
 * for display and shortens large counts. Callers pass the key, count and description functions, so
 * the same code works for any value type. The output of aggregate is the input to query.
 */
package dev.lanlalia.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Loader-neutral aggregation, search and count formatting for terminal inventories.
 */
public final class TerminalView {
    private TerminalView() {}

    public enum Sort { NAME, COUNT, MOD }

    /**
     * One row of the view: a sample value with its summed count, plus the display name, namespaced
     * id and tag strings used for searching and sorting.
     */
    public record Entry<T>(T value, long count, String name, String id, List<String> tags) {}

    public static <T, K> List<Entry<T>> aggregate(
        Iterable<T> inputs,
        Function<T, K> key,
        ToLongFunction<T> count,
        Function<T, Entry<T>> describe
    ) {
        // Keeps entries in first-seen order. describe runs once per key, and later inputs with the
        // same key only add to that entry's count.
        Map<K, Entry<T>> combined = new LinkedHashMap<>();
        for (T input : inputs) {
            long amount = count.applyAsLong(input);
            // Inputs with a zero or negative count are skipped and never create an entry.
            if (amount <= 0) continue;
            K identity = key.apply(input);
            Entry<T> previous = combined.get(identity);
            if (previous == null) {
                Entry<T> description = describe.apply(input);
                combined.put(identity, new Entry<>(
                    description.value(), amount, description.name(), description.id(), description.tags()));
            } else {
                // addExact throws ArithmeticException instead of wrapping when a total passes the
                // long range.
                combined.put(identity, new Entry<>(previous.value(), Math.addExact(previous.count(), amount),
                    previous.name(), previous.id(), previous.tags()));
            }
        }
        return new ArrayList<>(combined.values());
    }

    public static <T> List<Entry<T>> query(List<Entry<T>> source, String search, Sort sort, boolean reverse) {
        // Terms are lowercased with the root locale, and an entry is kept only if every term
        // matches.
        String[] terms = search.strip().toLowerCase(Locale.ROOT).split("\\s+");
        Comparator<Entry<T>> alphabetical = Comparator.comparing(entry -> entry.name().toLowerCase(Locale.ROOT));
        Comparator<Entry<T>> order = switch (sort) {
            case NAME -> alphabetical;
            case COUNT -> Comparator.<Entry<T>>comparingLong(Entry::count).reversed().thenComparing(alphabetical);
            // Mod order groups entries by the id part before the first colon, then orders them by
            // name.
            case MOD -> Comparator.<Entry<T>, String>comparing(entry -> entry.id().split(":", 2)[0]).thenComparing(alphabetical);
        };
        // Ties are broken by id so the order is deterministic; reverse flips the whole chain,
        // tie-breaks included.
        order = order.thenComparing(Entry::id);
        if (reverse) order = order.reversed();
        return source.stream()
            .filter(entry -> Arrays.stream(terms).allMatch(term -> matches(entry, term)))
            .sorted(order)
            .toList();
    }

    private static boolean matches(Entry<?> entry, String term) {
        // A term starting with @ searches the namespace, one starting with # searches any tag, and
        // any other term searches the lowercased name or the id as given.
        if (term.startsWith("@")) return entry.id().split(":", 2)[0].contains(term.substring(1));
        if (term.startsWith("#")) return entry.tags().stream().anyMatch(tag -> tag.contains(term.substring(1)));
        return entry.name().toLowerCase(Locale.ROOT).contains(term) || entry.id().contains(term);
    }

    public static String compact(long count) {
        if (count < 1_000) return Long.toString(count);
        // Uses one decimal place in the root locale: 1,500 becomes 1.5k and 2,345,678 becomes
        // 2.3M.
        if (count < 1_000_000) return String.format(Locale.ROOT, "%.1fk", count / 1_000.0);
        if (count < 1_000_000_000) return String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
        return String.format(Locale.ROOT, "%.1fG", count / 1_000_000_000.0);
    }
}
