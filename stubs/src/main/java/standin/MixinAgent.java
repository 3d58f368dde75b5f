// Part of the stand-in host used to run the add-on here (the Mixin agent): boots Mixin with the
// stand-in's own service, adds the mixin configs named in the agent argument and hands every
// loaded class to Mixin's transformer.
package standin;

import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIPPED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.",
        "standin.MixinAgent", "standin.MixinService", "standin.GlobalPropertyService"
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        PrintStream out = System.out;
        System.setOut(System.err);
        try {
            System.setProperty("mixin.service", MixinService.class.getName());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
            if (args != null) {
                for (String config : args.split(",")) {
                    if (!config.isBlank()) {
                        Mixins.addConfiguration(config.trim());
                    }
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            // Both phases are entered at once, before any game class loads, rather than step by
            // step as a launch goes on.
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            IMixinTransformer transformer = MixinService.transformerFactory().createTransformer();
            inst.addTransformer(new Transformer(transformer));
        } finally {
            System.setOut(out);
        }
    }

    static boolean skipped(String dottedName) {
        for (String prefix : SKIPPED) {
            if (dottedName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        Transformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (name == null) {
                return null;
            }
            String dotted = name.replace('/', '.');
            if (skipped(dotted)) {
                return null;
            }
            try {
                // The same dotted name goes in as both the name and the transformed name, so no
                // class is renamed on the way through Mixin.
                byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                System.err.println("[standin.MixinAgent] transforming " + dotted + " failed:");
                t.printStackTrace();
                return null;
            }
        }
    }
}
