package rege.rege.minecraftmod.rtschedules;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Timer;
import java.util.logging.Logger;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_32;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

import rege.rege.minecraftmod.rtschedules.mixin.WorldSavePathAccessor;

/**
 * The main class of Realtime Schedules: a mod that modifies the {@code /schedule} command so that functions (or function tags) can be scheduled in real time,
 * rather than in in-game time.
 */
public class RtSchedulesMain implements ModInitializer {
	
	//MAIN FIELDS OF THIS MOD
	
	/**
	 * {@code Logger} object of this mod; this mod uses {@link Logger} from {@code java.util.logging}.
	 */
	public static final Logger LOGGER = Logger.getLogger(RtSchedulesMain.class.getName());
	/**
	 * List of all timers' instances, used to stop them on server stopping
	 */
	@ApiStatus.Internal
	public static final ArrayList<Timer> TIMERS = new ArrayList<>();
	
	//BASIC INFO
	
	/**
	 * Number of iterations of this mod.
	 */
	public static final long ITERATION_NUMBER = 0x01L;
	/**
	 * Major version number of this mod.
	 */
	public static final short VER_MAJOR = 0x00;
	/**
	 * Minor version number of this mod.
	 */
	public static final short VER_MINOR = 0x00;
	/**
	 * Micro version number of this mod.
	 */
	public static final int VER_MICRO = 0x01;
	/**
	 * Development state of this mod.
	 */
	public static final char VER_DEV_STATE = 'f';
	/**
	 * Development revision number of this mod.
	 * @see #VER_STRING
	 */
	public static final byte VER_DEV_REVISION = 0x00;
	/**
	 * Version string of this mod, built from the major, minor and micro version numbers.
	 * @see #VER_MAJOR
	 * @see #VER_MINOR
	 * @see #VER_MICRO
	 * @see #VER_DEV_STATE
	 * @see #VER_DEV_REVISION
	 */
	public static final String VER_STRING = String.format("%d.%d.%d", VER_MAJOR, VER_MINOR, VER_MICRO);
	/**
	 * The name of the file in the world save folder where the real-time schedules are stored.
	 */
	public static final String CONFIG_FILE_NAME = "realtime-schedules.json";
	
	//JUST METHODS
	
	@Contract(pure = true)
	public void onInitialize() {}
	
	//Translatable text resolver-------------------------------------------------------
	
	/**
	 * 根据版本解析为正常字面量 (Literal Text)。
	 */
	public static class_2561 literalText(String str) {
		// Try the direct factory first. On a game where it is absent, the call site throws a
		// LinkageError, which selects the reflective fallback.
		try {
			return class_2561.method_30163(str);
		} catch(LinkageError ignored) {
			try {
				// The fallback builds class_2585 through its String constructor. Any reflection
				// failure is rethrown unchecked, so callers never receive null.
				return (class_2561)Class.forName("net.minecraft.class_2585").getConstructor(String.class).newInstance(str);
			} catch(ClassNotFoundException|InvocationTargetException|InstantiationException|IllegalAccessException|NoSuchMethodException e) {
				throw new RuntimeException(e);
			}
		}
	}
	/**
	 * Translates the given key with the current language and formats it with the given arguments,
	 * falling back to reflection when the direct call is not available.
	 */
	public static String translate(String key, Object... args) {
		// This one language instance is shared by every lookup attempt below.
		class_2477 LANGUAGE = class_2477.method_10517();
		try {
			// The translated text becomes the format pattern, so its placeholders must match the
			// count and types of args. A mismatch or a stray '%' throws an IllegalFormatException,
			// which is not caught here.
			return String.format(LANGUAGE.method_48307(key), args);
		} catch(LinkageError ignored) {
			try {
				// Reflective names are tried in this order. Any of the three caught exceptions,
				// including one thrown inside the lookup itself, moves on to the next name.
				return String.format((String)class_2477.class.getMethod("method_4679", String.class).invoke(LANGUAGE, key), args);
			} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e) {
				try {
					return String.format((String)class_2477.class.getMethod("method_10520", String.class).invoke(LANGUAGE, key), args);
				} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e2) {
					try {
						return String.format((String)class_2477.class.getMethod("get", String.class).invoke(LANGUAGE, key), args);
					} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e3) {
						try {
							return String.format((String)class_2477.class.getMethod("translate", String.class).invoke(LANGUAGE, key), args);
						} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e4) {
							// Every name has failed. Only this last cause is kept in the thrown
							// exception.
							throw new RuntimeException(e4);
						}
					}
				}
			}
		}
	}
	
	//Path resolver
	
	/**
	 * Resolves a path inside the world/save folder of the given server. When {@link class_5218} is not available,
	 * the path is taken through reflection on {@link class_32}.
	 * @param minecraftServer {@code MinecraftServer} instance.
	 * @param resource Resource (path) string to resolve.
	 * @return Wanted path derived from the given world/save info.
	 */
	public static Path getSavePath(@NotNull MinecraftServer minecraftServer, String resource) {
		try {
			//throws a LinkageError when class_5218 is missing
			class_5218.class.getName();
			// The accessor invokes class_5218's constructor with the resource as its relative
			// path.
			return minecraftServer.method_27050(WorldSavePathAccessor.init(resource));
		} catch(LinkageError ignored) {
			try {
				// The reflective chain invokes method_239 on the result of method_3781, passing
				// the result of method_3865 and the resource. It then converts the returned File
				// to a Path.
				return ((File)class_32.class.getMethod("method_239", String.class, String.class).invoke(MinecraftServer.class.getMethod("method_3781").invoke(minecraftServer), MinecraftServer.class.getMethod("method_3865").invoke(minecraftServer), resource)).toPath();
			} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e) {
				try {
					// This is the same chain under readable names, tried only when the
					// intermediary names are missing.
					return ((File)class_32.class.getMethod("resolveFile", String.class, String.class).invoke(MinecraftServer.class.getMethod("getLevelStorage").invoke(minecraftServer), MinecraftServer.class.getMethod("getLevelName").invoke(minecraftServer), resource)).toPath();
				} catch(InvocationTargetException|IllegalAccessException|NoSuchMethodException e2) {
					// This exception is unchecked, so it propagates out of the server-constructor
					// injection that calls this method.
					throw new RuntimeException(e2);
				}
			}
		}
	}
	
	
	//OTHER PRECAUTIONS
	
	/**
	 * <p>Creates a {@link class_2960 net.minecraft.util.Identifier} from the given string.
	 * <ul>
	 *     <li>When the direct call is not available, the constructor is called through reflection.</li>
	 *     <li>Invalid strings or failing reflection end in a {@link RuntimeException}.</li>
	 * </ul>
	 * @param str Valid identifier letter string to convert.
	 * @return The identifier of the given string.
	 */
	public static class_2960 identifier(@NotNull String str) {
		try {
			// An invalid string makes this factory throw a RuntimeException that is not caught
			// here. Either way, callers only need to catch RuntimeException.
			return class_2960.method_60654(str);
		} catch(LinkageError ignored) {
			try {
				// Reflection wraps an invalid-identifier failure from the constructor in
				// InvocationTargetException. The catch below rewraps it, so the caller sees the
				// same unchecked type as from the direct path.
				return class_2960.class.getConstructor(String.class).newInstance(str);
			} catch(InvocationTargetException|InstantiationException|IllegalAccessException|NoSuchMethodException|RuntimeException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
}
