// Part of the stand-in host used to run the add-on here (the start): does what Forge and the game do
// and no more. It constructs the base mod, then the add-on's @Mod class in its loading context,
// registers the add-on's @Mod.EventBusSubscriber classes on their bus, posts common setup and key
// mapping registration on the mod bus, once; then each start builds a new integrated server with one
// level and one connected player (and the client's Minecraft and local player), and runs its ticks.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Host {
    public static Object mod;
    public static IEventBus modBus;
    public static List<KeyMapping> keys;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Minecraft minecraft;
    public ServerPlayer player;

    private Host() {
        this.server = new MinecraftServer();
        this.level = server.overworld();
        this.player = server.m_6846_().placeNewPlayer(level, 0.5D, 64.0D, 0.5D);
        this.minecraft = new Minecraft(server);
        minecraft.f_91074_ = new LocalPlayer(minecraft, new Level(true));
        minecraft.f_91074_.setUUID(player.m_20148_());
    }

    // Loads the add-on from its jar or classes folder, which must be on the class path too, the first
    // time; each call then gives a new world.
    public static Host start(Path addon) throws ReflectiveOperationException, IOException {
        if (mod == null) {
            load(addon);
        }
        return new Host();
    }

    private static void load(Path addon) throws ReflectiveOperationException, IOException {
        new JujutsucraftMod();
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames(addon)) {
            List<String> annotations = annotations(addon, name);
            if (annotations.contains("Lnet/minecraftforge/fml/common/Mod;")) {
                modClass = Class.forName(name);
            }
            if (annotations.contains("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                subscribers.add(Class.forName(name));
            }
        }
        if (modClass == null) {
            throw new IllegalArgumentException("No @Mod class in " + addon);
        }
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin();
        mod = modClass.getConstructor().newInstance();
        modBus = context.getModEventBus();
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            if (Arrays.asList(info.value()).contains(Dist.CLIENT)) {
                (info.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        modBus.post(keyEvent);
        keys = keyEvent.getMappings();
    }

    // One tick with the given keys held (by their letters): the client tick, then the server tick,
    // which first runs the work the client's messages queued. While a screen is open the keys go to
    // it, not to the key mappings.
    public void tick(String... held) {
        List<String> down = Arrays.asList(held);
        if (minecraft.f_91080_ == null) {
            for (KeyMapping key : keys) {
                key.setDown(down.contains(String.valueOf((char) key.getKeyCode())));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        server.tick();
    }

    public void tick(int ticks, String... held) {
        for (int i = 0; i < ticks; i++) {
            tick(held);
        }
    }

    public void respawn() {
        player = server.m_6846_().respawn(player);
    }

    // The chat messages, action-bar texts, titles and subtitles the player has received, in order.
    public List<String> received() {
        List<String> lines = new ArrayList<>();
        for (Packet<?> packet : player.f_8906_.sent) {
            if (packet instanceof ClientboundSystemChatPacket chat) {
                lines.add(chat.content().getString());
            } else if (packet instanceof ClientboundSetTitleTextPacket title) {
                lines.add(title.text().getString());
            } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
                lines.add(subtitle.text().getString());
            }
        }
        return lines;
    }

    private static List<String> classNames(Path addon) throws IOException {
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(addon)) {
            try (Stream<Path> files = Files.walk(addon)) {
                files.map(file -> addon.relativize(file).toString().replace('\\', '/')).filter(file -> file.endsWith(".class"))
                        .forEach(file -> names.add(file.substring(0, file.length() - 6).replace('/', '.')));
            }
        } else {
            try (JarFile jar = new JarFile(addon.toFile())) {
                jar.stream().map(JarEntry::getName).filter(entry -> entry.endsWith(".class"))
                        .forEach(entry -> names.add(entry.substring(0, entry.length() - 6).replace('/', '.')));
            }
        }
        return names;
    }

    // Read from the class bytes, so that no class (least of all a mixin) is loaded to look.
    private static List<String> annotations(Path addon, String name) throws IOException {
        String entry = name.replace('.', '/') + ".class";
        byte[] bytes;
        if (Files.isDirectory(addon)) {
            bytes = Files.readAllBytes(addon.resolve(entry));
        } else {
            try (JarFile jar = new JarFile(addon.toFile()); InputStream in = jar.getInputStream(jar.getEntry(entry))) {
                bytes = in.readAllBytes();
            }
        }
        List<String> found = new ArrayList<>();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found.add(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found;
    }
}
