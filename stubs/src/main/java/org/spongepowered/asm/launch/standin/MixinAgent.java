// Stand-in for the mod launcher's Mixin start: boots Mixin, adds the mods' configs and mixes classes as they load.
package org.spongepowered.asm.launch.standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    /**
     * Takes every config = "..." line in any mods.toml on the class path, not only the ones under
     * a mixins table as NeoForge reads them.
     */
    private static final Pattern CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        // Turns on Mixin's injection counting unless it is already set, while NeoForge's launcher
        // leaves it off.
        if (System.getProperty("mixin.debug.countInjections") == null)
            System.setProperty("mixin.debug.countInjections", "true");
        MixinBootstrap.init();
        configs().forEach(Mixins::addConfiguration);
        StandinService service = (StandinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = service.createTransformer();
        instrumentation.addTransformer(new MixinAgent());
    }

    private static Set<String> configs() throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                Matcher matcher = CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) configs.add(matcher.group(1));
            }
        }
        return configs;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || loader == null || name.startsWith("org/spongepowered/")
                || name.startsWith("org/objectweb/asm/")) return null;
        try {
            String dotted = name.replace('/', '.');
            byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
            return result == bytes ? null : result;
        } catch (Throwable t) {
            System.err.println("Mixin failed on " + name + ":");
            t.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
