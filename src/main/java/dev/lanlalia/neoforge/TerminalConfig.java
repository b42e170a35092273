/*
 * Client-side terminal display settings (size, sort order, reverse flag, crafting panel), built
 * once in a static initializer and registered as a CLIENT config by the mod constructor.
 */
package dev.lanlalia.neoforge;

import dev.lanlalia.common.TerminalLayout;
import dev.lanlalia.common.TerminalView;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client presentation preferences only. */
public final class TerminalConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.EnumValue<TerminalLayout.Size> SIZE;
    public static final ModConfigSpec.EnumValue<TerminalView.Sort> SORT;
    public static final ModConfigSpec.BooleanValue REVERSE;
    public static final ModConfigSpec.BooleanValue CRAFTING;

    static {
        // Every value must be defined before build(), which is why SPEC is built last and holds
        // all four keys. The defaults given here apply until the client config file overrides
        // them.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SIZE = builder.comment("Preferred size; automatically reduced to fit the current GUI viewport.")
                .defineEnum("size", TerminalLayout.Size.BALANCED);
        SORT = builder.defineEnum("sort", TerminalView.Sort.NAME);
        REVERSE = builder.define("reverseSort", false);
        CRAFTING = builder.comment("Show the 3x3 crafting panel. Ingredients are returned on menu close.")
                .define("craftingPanel", false);
        SPEC = builder.build();
    }

    private TerminalConfig() {
    }
}
