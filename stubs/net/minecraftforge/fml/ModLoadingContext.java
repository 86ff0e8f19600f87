// Stand-in for Forge's ModLoadingContext.
package net.minecraftforge.fml;

import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    public static ModLoadingContext get() { return new ModLoadingContext(); }

    /** Loads serverconfig/MODID-server.toml, MODID from the calling @Mod class. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        Class<?> mod = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        // Loads at once, while Forge loads server configs later, per world.
        spec.load(Path.of("serverconfig", mod.getAnnotation(Mod.class).value() + "-server.toml"));
    }
}
