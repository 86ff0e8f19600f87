// Stand-in for Forge's ForgeConfigSpec, on night-config; one section deep.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.nio.file.Path;

public class ForgeConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    private FileConfig config;

    /** Missing or invalid keys get their defaults; every set is saved. */
    public void load(Path file) {
        file.getParent().toFile().mkdirs();
        config = FileConfig.builder(file).sync().autosave().build();
        config.load();
        spec.correct(config);
        config.save();
    }

    public static class Builder {
        private final ForgeConfigSpec owner = new ForgeConfigSpec();
        private String section = "";

        /**
         * Comments are ignored, while Forge writes them into the file.
         */
        public Builder comment(String comment) { return this; }

        public Builder push(String name) { section = name + "."; return this; }

        /**
         * Returns to the top level, while Forge pops one level of a nested path.
         */
        public Builder pop() { section = ""; return this; }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            owner.spec.define(section + name, defaultValue);
            return owner.new ConfigValue<>(section + name);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            owner.spec.defineInRange(section + name, defaultValue, min, max);
            return owner.new IntValue(section + name);
        }

        public ForgeConfigSpec build() { return owner; }
    }

    public class ConfigValue<T> {
        private final String path;

        ConfigValue(String path) { this.path = path; }

        public T get() { return config.get(path); }

        public void set(T value) { config.set(path, value); }
    }

    public class IntValue extends ConfigValue<Integer> {
        IntValue(String path) { super(path); }
    }
}
