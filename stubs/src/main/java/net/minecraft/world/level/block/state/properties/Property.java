// Stand-in for Minecraft: a block state property with its possible values (the first is the default).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class Property<T> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }

    public static Property<Boolean> bool(String name) { return new Property<>(name, List.of(false, true)); }
    @SafeVarargs public static <T> Property<T> of(String name, T... values) { return new Property<>(name, List.of(values)); }

    public List<T> getPossibleValues() { return values; }
    @Override public String toString() { return name; }
}
