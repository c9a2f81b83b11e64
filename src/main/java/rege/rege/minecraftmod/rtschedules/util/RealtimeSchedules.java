package rege.rege.minecraftmod.rtschedules.util;

import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.class_2960;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks which timer start times are current for each (isTag, id) key. A timer whose time was
 * cleared by a later replacing call is no longer alive.
 */
public abstract class RealtimeSchedules {
    private static final HashMap<@NotNull Pair<@NotNull Boolean, @NotNull class_2960>, @NotNull HashSet<@NotNull Long>> TIMERS = new HashMap<>();

    /**Register a timer, keyed by the current time, for a function or tag so that replaced timers can be recognised later.
     * @param replace Whether the timers already registered for this function or tag are discarded.
     * @return The time registered, or null if replacing and a timer with the same time already exists.*/
    @Contract("_, _, false -> !null")
    @Nullable
    public static Long createSchedule(boolean isTag, @NotNull net.minecraft.class_2960 iden, boolean replace) {
        long l = System.currentTimeMillis();

        Pair<Boolean, net.minecraft.class_2960> pair = Pair.of(isTag, iden);
        HashSet<Long> hs;
        if (!TIMERS.containsKey(pair)) {
            hs = new HashSet<>();
            TIMERS.put(pair, hs);
        } else hs = TIMERS.get(pair);

        if (replace) {
            // Two replacing calls in the same millisecond would share one identity, so the second
            // returns null and the first stays alive.
            if (hs.contains(l)) return null;
            hs.clear();
        }
        // Without replace, a second call in the same millisecond adds nothing new, and both
        // callers get the same time.
        hs.add(l);

        return l;
    }

    /**@return False if it was replaced.*/
    public static boolean isAlive(boolean isTag, @NotNull net.minecraft.class_2960 iden, long l) {
        // The key must already exist through createSchedule; the lookup result is dereferenced
        // without a null check.
        return TIMERS.get(Pair.of(isTag, iden)).contains(l);
    }
}
