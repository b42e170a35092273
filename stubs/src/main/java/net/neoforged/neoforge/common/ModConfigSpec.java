// Stand-in for NeoForge: a config of named values kept in a small TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) {
        this.file = file;
        Properties read = new Properties();
        boolean exists = Files.exists(file);
        try {
            // Read as Java properties with quotes stripped, not as TOML, so TOML sections and
            // arrays are not understood.
            if (exists) read.load(new StringReader(Files.readString(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> value : values) value.read(read.getProperty(value.path, "").replace("\"", ""));
        // Only a missing file is written back; NeoForge also corrects and saves an existing file
        // with missing or invalid entries.
        if (!exists) save();
    }

    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            if (value.comment != null) out.append('#').append(value.comment).append('\n');
            out.append(value.path).append(" = ").append(value.text()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }
        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) { return add(new EnumValue<>(path, defaultValue)); }
        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private <C extends ConfigValue<?>> C add(C value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        final T defaultValue;
        String comment;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Returns the default before load; NeoForge throws when a value is read before its config
         * is loaded.
         */
        public T get() { return value; }
        public void set(T value) { this.value = value; }

        // A missing or unreadable entry falls back to the default.
        @SuppressWarnings("unchecked")
        void read(String text) {
            value = defaultValue;
            if (defaultValue instanceof Enum<?> constant) {
                for (Enum<?> option : constant.getDeclaringClass().getEnumConstants())
                    if (option.name().equals(text)) value = (T) option;
            } else if ("true".equals(text) || "false".equals(text)) {
                value = (T) Boolean.valueOf(text);
            }
        }

        String text() {
            return value instanceof Enum<?> constant ? "\"" + constant.name() + "\"" : String.valueOf(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) { super(path, defaultValue); }
    }
}
