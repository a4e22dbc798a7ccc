package com.calnolio.lnswmgr_core.config;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * The order in which the installed programs are shown. A program is identified by its name in lower case
 * (names are unique regardless of case); these ids are what the user configuration stores.
 */
public final class OrderOfInstalledPrograms {

    /**
     * Lower-cased ids in display order. append does not check for duplicates.
     */
    private final List<String> ids = new ArrayList<>();

    private OrderOfInstalledPrograms(ObjectIterable<String> ids) {
        ids.forEach(this.ids::add);
    }

    public static @NotNull OrderOfInstalledPrograms createFromIDs(@NotNull ObjectIterable<String> ids) {
        return new OrderOfInstalledPrograms(ids);
    }

    public static @NotNull OrderOfInstalledPrograms createFromNames(@NotNull ObjectIterable<Name> names) {
        OrderOfInstalledPrograms order = new OrderOfInstalledPrograms(IList.of());
        names.forEach(order::append);
        return order;
    }

    public void append(@NotNull Name name) {
        ids.add(id(name));
    }

    public void remove(@NotNull Name name) {
        // Removes only the first occurrence; an unknown name changes nothing.
        ids.remove(id(name));
    }

    public void rename(@NotNull Name oldName, @NotNull Name newName) {
        int index = getIndex(oldName);
        if (index >= 0) {
            // The program keeps its position; an unknown old name changes nothing.
            ids.set(index, id(newName));
        }
    }

    /** Replaces the order with the given names. */
    public void reorder(@NotNull RList<Name> names) {
        ids.clear();
        names.forEach(this::append);
    }

    /** Sorts the programs as in the given ids; programs missing there go to the end. */
    public void reorderByID(@NotNull ObjectIterable<String> order) {
        List<String> wanted = new ArrayList<>();
        order.forEach(wanted::add);
        // Ids match exactly, without case folding. The sort is stable, so missing ids keep their
        // relative order at the end. Ids [c, a, b] with order [b, c] become [b, c, a].
        ids.sort(Comparator.comparingInt(id -> wanted.contains(id) ? wanted.indexOf(id) : Integer.MAX_VALUE));
    }

    /** The position of the program; -1 if it is not in the order. */
    public int getIndex(@NotNull Name name) {
        return ids.indexOf(id(name));
    }

    /** True if no program has this name, regardless of case. */
    public boolean isNameAvailable(@NotNull Name name) {
        return !ids.contains(id(name));
    }

    public int size() {
        return ids.size();
    }

    public boolean containsAll(@NotNull Set<Name> names) {
        return names.stream().allMatch(name -> ids.contains(id(name)));
    }

    public @NotNull IList<String> getIdsOfInstalledProgramsInOrder() {
        return IList.ofAll(ids::iterator);
    }

    private static String id(Name name) {
        // Locale.ROOT makes the same name give the same id whatever the default locale is.
        return name.stringValue().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return ids.toString();
    }
}
