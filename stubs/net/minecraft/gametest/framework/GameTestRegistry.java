// Stand-in for Minecraft's GameTestRegistry and test runner (plain host stand-in written from the mod's callers).
package net.minecraft.gametest.framework;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The registered game tests, and a runner that plays each one as a game-test server does. */
public class GameTestRegistry {
    private static final List<Method> TESTS = new ArrayList<>();

    public static void register(Class<?> holder) {
        for (Method m : holder.getDeclaredMethods()) if (m.isAnnotationPresent(GameTest.class)) TESTS.add(m);
    }

    /** "namespace:name" of a test's template, as NeoForge's holder annotations make it. */
    public static String templateName(Method test) {
        Class<?> holder = test.getDeclaringClass();
        GameTestHolder h = holder.getAnnotation(GameTestHolder.class);
        PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        String template = test.getAnnotation(GameTest.class).template();
        if (prefix == null || prefix.value()) template = holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + template;
        return (h == null ? "minecraft" : h.value()) + ":" + template;
    }

    public record Result(String name, boolean passed, String message) {
    }

    /** Runs every test in the overworld, each in its own place, and reports the verdicts. */
    public static List<Result> runAll(MinecraftServer server) {
        List<Result> results = new ArrayList<>();
        ServerLevel level = server.overworld();
        int i = 0;
        for (Method test : TESTS) {
            String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
            String[] template = templateName(test).split(":", 2);
            String path = "data/" + template[0] + "/structure/" + template[1] + ".nbt";
            try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
                if (in == null) {
                    results.add(new Result(name, false, "missing structure template " + path));
                    continue;
                }
                // The template is only read and checked for a size list and is never placed in the
                // level, unlike Minecraft's runner, which builds the structure first.
                CompoundTag structure = NbtIo.readCompressed(in);
                if (!structure.contains("size", 9)) throw new GameTestAssertException("template has no size");
                BlockPos origin = new BlockPos(2000 + 32 * i++, 64, 2000);
                GameTestHelper helper = new GameTestHelper(level, origin);
                // The test gets one server tick and passes only if it called succeed by then,
                // while Minecraft's runner keeps ticking until success or the test's timeout.
                test.invoke(null, helper);
                server.tick();
                results.add(new Result(name, helper.hasSucceeded(), helper.hasSucceeded() ? "" : "never succeeded"));
            } catch (InvocationTargetException e) {
                results.add(new Result(name, false, String.valueOf(e.getCause().getMessage())));
            } catch (Exception e) {
                results.add(new Result(name, false, e.toString()));
            }
        }
        return results;
    }
}
