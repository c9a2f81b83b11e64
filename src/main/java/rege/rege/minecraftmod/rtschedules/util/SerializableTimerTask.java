/*
 * Turns user time strings into epoch milliseconds and runs a function or tag once its time
 * arrives, but only while that time is still listed in the per-server buffer. The time string is
 * parsed first. The constructor then adds timeMilli to the list that ServerBuffer.schedules keeps
 * for the (isTag, iden) pair, so building a task is itself the registration. When run fires, it
 * moves itself onto the server thread, takes one matching entry out of that list, and performs the
 * content only if the entry was there. Any code that removes times from the buffer therefore stops
 * pending tasks without touching the Timer.
 */
package rege.rege.minecraftmod.rtschedules.util;

import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_229;
import net.minecraft.class_231;
import net.minecraft.class_236;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

/**Timer task that runs a function or tag if its schedule is still registered in the server buffer. Can parse time strings.*/
public class SerializableTimerTask extends TimerTask {
    /**
     * Hours 00 to 24 are accepted, and the default Calendar is lenient, so "24:00" resolves to
     * 00:00 of the following day.
     */
    public static final Pattern HH_MM = Pattern.compile("^([01][0-9]|2[0-4]):([0-5][0-9])$");
    public static final Pattern HH_MM_SS = Pattern.compile("^([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
    /**
     * Dash forms need two-digit month and day, while the slash forms further down allow single
     * digits. Day 31 is accepted for every month, so the lenient Calendar rolls "02-31 10:00"
     * forward into early March.
     */
    public static final Pattern MM_DD_HH_MM = Pattern.compile("^(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
    public static final Pattern D_M_HH_MM = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
    public static final Pattern MM_DD_HH_MM_SS = Pattern.compile("^(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
    public static final Pattern D_M_HH_MM_SS = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
    public static final Pattern YYYY_MM_DD_HH_MM = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
    public static final Pattern D_M_YYYY_HH_MM = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2])/([0-9][0-9][0-9][0-9]) ([01][0-9]|2[0-4]):([0-5][0-9])$");
    public static final Pattern YYYY_MM_DD_HH_MM_SS = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
    public static final Pattern D_M_YYYY_HH_MM_SS = Pattern.compile("^(0?[1-9]|[1-2][0-9]|3[01])/(0?[1-9]|1[0-2])/([0-9][0-9][0-9][0-9]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])$");
    /**
     * One to three fraction digits are allowed, and processTimeString pads them on the right, so
     * ".5" means 500 ms rather than 5 ms.
     */
    public static final Pattern YYYY_MM_DD_HH_MM_SS_SSS = Pattern.compile("^([0-9][0-9][0-9][0-9])-(0[1-9]|1[0-2])-(0[1-9]|[1-2][0-9]|3[01]) ([01][0-9]|2[0-4]):([0-5][0-9]):([0-5][0-9])\\.([0-9][0-9]?[0-9]?)$");

    /**
     * Wraps whatever object the caller passes into the translated "wrong_format.realtime" message.
     */
    public static final DynamicCommandExceptionType WRONG_FORMAT = new DynamicCommandExceptionType((obj) -> RtSchedulesMain.literalText(RtSchedulesMain.translate("commands.schedule.wrong_format.realtime", obj)));

    /**
     * isTag and iden together form the key into ServerBuffer.schedules, and timeMilli is the value
     * that run looks for in that key's list.
     */
    public final boolean isTag;
    @NotNull
    public final net.minecraft.class_2960 iden;
    public final long timeMilli;
    @NotNull
    public final MinecraftServer server;

    /**Convert from time string to epoch milliseconds, or null if no format matches.*/
    @Nullable
    public static Long processTimeString(@NotNull String str) {
        // Every pattern is anchored with ^ and $, so find must match the whole string. The
        // separators and field counts differ between patterns, so at most one can match and the
        // order of the checks does not change the result.
        Matcher m = HH_MM.matcher(str);

        if (m.find()) {
            // getInstance starts from the current moment in the default time zone, and any field
            // the format leaves out keeps today's value. "10:30" entered at 11:00 therefore gives
            // a time already in the past.
            Calendar c = Calendar.getInstance();

            // Every captured field except the year is at most two digits, so it fits in a byte.
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(1)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(2)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = HH_MM_SS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(1)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(2)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(3)));
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = MM_DD_HH_MM.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            // Calendar.MONTH counts from zero, so "03" is stored as 2.
            c.set(Calendar.MONTH, Byte.parseByte(m.group(1)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(2)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = D_M_HH_MM.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            // The slash forms put the day first. For example, "5/3 08:00" sets date 5 and month
            // index 2, which is March.
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(1)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = MM_DD_HH_MM_SS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.MONTH, Byte.parseByte(m.group(1)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(2)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(5)));
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = D_M_HH_MM_SS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(1)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(3)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(4)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(5)));
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = YYYY_MM_DD_HH_MM.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            // A four-digit year is at most 9999, which fits in a short.
            c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(3)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = D_M_YYYY_HH_MM.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, Short.parseShort(m.group(3)));
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(1)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = YYYY_MM_DD_HH_MM_SS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(3)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = D_M_YYYY_HH_MM_SS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, Short.parseShort(m.group(3)));
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(1)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));
            c.set(Calendar.MILLISECOND, 0);

            return c.getTimeInMillis();
        }

        m = YYYY_MM_DD_HH_MM_SS_SSS.matcher(str);

        if (m.find()) {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, Short.parseShort(m.group(1)));
            c.set(Calendar.MONTH, Byte.parseByte(m.group(2)) - 1);
            c.set(Calendar.DATE, Byte.parseByte(m.group(3)));
            c.set(Calendar.HOUR_OF_DAY, Byte.parseByte(m.group(4)));
            c.set(Calendar.MINUTE, Byte.parseByte(m.group(5)));
            c.set(Calendar.SECOND, Byte.parseByte(m.group(6)));

            // Padding brings the digits to millisecond scale, so ".05" becomes "050", which is 50
            // ms. Three digits are left as they are.
            String ms = m.group(7);
            switch (ms.length()) {
                case 1 -> ms = appendTwoZeros(ms);
                case 2 -> ms = appendOneZero(ms);
            }

            c.set(Calendar.MILLISECOND, Short.parseShort(ms));

            return c.getTimeInMillis();
        }

        // No format matched.
        return null;
    }

    /**Registers the schedule in the server buffer.*/
    public SerializableTimerTask(boolean isTag, @NotNull net.minecraft.class_2960 iden, long timeMilli, @NotNull MinecraftServer server) {
        this.isTag = isTag;
        this.iden = iden;
        this.timeMilli = timeMilli;
        this.server = server;

        // The list is an ArrayList, so two tasks built for the same key and time add two separate
        // entries.
        ServerBuffer BUF = ServerBuffer.get(server);

        Pair<Boolean, net.minecraft.class_2960> pair = Pair.of(isTag, iden);
        ArrayList<Long> al;
        if (BUF.schedules.containsKey(pair)) al = BUF.schedules.get(pair);
        else {
            al = new ArrayList<>();
            BUF.schedules.put(pair, al);
        }
        al.add(timeMilli);
    }

    @Override
    public void run() {
        // Returning here happens before anything is removed, so the entry stays in the buffer.
        if (!server.method_3806()) return;
        // Timer calls run on its own thread. The task is handed on to the server thread, which also
        // runs the commands that change the buffer, and there it reads the buffer and runs.
        if (!server.method_18854()) {
            // The task is queued again, and on the second pass method_18854 lets it through to the
            // code below.
            server.execute(this);
            return;
        }

        ServerBuffer BUF = ServerBuffer.get(server);

        Pair<Boolean, net.minecraft.class_2960> pair = Pair.of(isTag, iden);
        // A missing key or a missing time means the entry is gone from the buffer since
        // construction, so the content is not performed.
        if (!BUF.schedules.containsKey(pair)) return;

        ArrayList<Long> AL = BUF.schedules.get(pair);

        if (!AL.contains(timeMilli)) return;

        // The long is boxed and remove(Object) is chosen, not remove(int). Only the first equal
        // entry is removed, so a duplicate time still lets one more task run.
        AL.remove(timeMilli);
        // Removing the emptied list keeps the containsKey check above meaningful and keeps
        // finished keys out of the map.
        if (AL.isEmpty()) BUF.schedules.remove(pair);

        /* SCHEDULE */
        class_236<MinecraftServer> eventTimer = null;
        // Only a LinkageError is swallowed here; other exceptions from the chain propagate.
        try {
            // Where this call chain is missing at runtime, eventTimer stays null and null is passed on.
            eventTimer = server.method_27728().method_27859().method_143();
        } catch (LinkageError e) {}
        /* PERFORM FUNCTION */(isTag ? new class_229(iden) : new class_231(iden)).method_974(server, eventTimer, -1L);
    }

    /**
     * Right-pads a one-digit millisecond fraction, so "7" becomes "700".
     */
    private static String appendTwoZeros(String text) {
        return new StringBuilder(text).append("00").toString();
    }

    /**
     * Right-pads a two-digit fraction, so "25" becomes "250".
     */
    private static String appendOneZero(String text) {
        return new StringBuilder(text).append("0").toString();
    }
}
