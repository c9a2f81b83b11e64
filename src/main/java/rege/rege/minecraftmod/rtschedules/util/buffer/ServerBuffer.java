/*
 * Keeps one ServerBuffer per MinecraftServer in a static weak-keyed registry, so an entry can
 * vanish once its server is otherwise unreferenced; each buffer holds lists of schedule times.
 */
package rege.rege.minecraftmod.rtschedules.util.buffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class ServerBuffer {
  private static final @NotNull WeakHashMap<@NotNull MinecraftServer, @NotNull ServerBuffer> BUFS = new WeakHashMap<>();
  
  /**
   * Replaces any buffer already registered for this server and returns that previous buffer, or
   * null if there was none.
   */
  public static ServerBuffer create(final @NotNull MinecraftServer server, final @NotNull ServerBuffer buf) { return BUFS.put(server, buf); }
  /**
   * Returns null when no buffer is registered for the server.
   */
  @Contract(pure = true)
  public static ServerBuffer get(final MinecraftServer server) { return BUFS.get(server); }
  @Contract(pure = true)
  public static boolean has(final MinecraftServer server) { return BUFS.containsKey(server); }
  
  /**
   * Adding or removing entries in the copy leaves the registry unchanged, but the buffers it holds
   * are the same objects.
   */
  public static WeakHashMap<@NotNull MinecraftServer, @NotNull ServerBuffer> getShallowCopies() { return new WeakHashMap<>(BUFS); }
  
  /** Schedule times keyed by a flag and an identifier. */
  public final @NotNull HashMap<@NotNull Pair<@NotNull Boolean, @NotNull class_2960>, @NotNull ArrayList<@NotNull Long>> schedules = new HashMap<>();
}
