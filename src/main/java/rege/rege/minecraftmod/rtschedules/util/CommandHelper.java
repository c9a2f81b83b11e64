package rege.rege.minecraftmod.rtschedules.util;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.class_2158;
import net.minecraft.class_2168;
import net.minecraft.class_2284;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**Alternative methods to get around changes in commands across versions.*/
public abstract class CommandHelper {
    @Nullable
    private static final Method SENDFEEDBACK_METHOD;

    static {
        // Stays null if no public method of class_2168 takes (class_2561, boolean); the fallback
        // in sendFeedback relies on one being found.
        Method method = null;

        for (Method candidate : class_2168.class.getMethods()) {
            Class<?>[] PARAMS = candidate.getParameterTypes();

            // Selection rule: method_9226 wins and ends the scan; otherwise a method named
            // sendFeedback, once picked, is kept; otherwise the last match seen is used.
            // getMethods has no fixed order, so this rule, not the array order, decides between
            // those two names.
            if (PARAMS.length == 2 && PARAMS[0] == class_2561.class && PARAMS[1] == boolean.class) {
                if (method == null) method = candidate;
                else if (!method.getName().equals("sendFeedback") || candidate.getName().equals("method_9226")) method = candidate;

                if (candidate.getName().equals("method_9226")) break;
            }
        }

        SENDFEEDBACK_METHOD = method;
    }

    /**{@link class_2168#method_9226}, falling back to a reflective call for versions that take the text directly.
     * @param toOps      Whether the feedback is also sent to operators.*/
    public static void sendFeedback(@NotNull class_2168 source, class_2561 feedback, boolean toOps) {
        try {
            // The supplier form is tried first. A LinkageError means this runtime's class_2168
            // lacks that signature, so the method found above is invoked with the text itself.
            source.method_9226(() -> feedback, toOps);
        } catch (LinkageError e) {
            try {
                SENDFEEDBACK_METHOD.invoke(source, feedback, toOps);
            } catch (InvocationTargetException | IllegalAccessException e2) {
                throw new RuntimeException(e2);
            }
        }
    }

    /**Get registry ID and type from an argument. Some versions of the method can throw {@link InvocationTargetException} and {@link NoSuchMethodException}, and those will be caught and processed in these ways:
     * <ul>
     * <li>If the wrapped exception is {@link CommandSyntaxException}, it is rethrown.
     * <li>Otherwise, it is wrapped in a {@link RuntimeException} and thrown.
     * </ul>
     * @return A pair of {@link Boolean} (whether the ID is of a tag) and {@link net.minecraft.class_2960} (the content's ID).*/
    public static Pair<@NotNull Boolean, net.minecraft.class_2960> getFunctOrTag(CommandContext<net.minecraft.class_2168> context, String name) throws CommandSyntaxException {
        try {
            // The right side of the second element marks a tag; the left side is not inspected.
            com.mojang.datafixers.util.Pair<net.minecraft.class_2960, Either> PAIR = (com.mojang.datafixers.util.Pair) class_2284.method_9768(context, name);
            return Pair.of(PAIR.getSecond().right().isPresent(), PAIR.getFirst());
        } catch (LinkageError e) {
            try {
                // Older signature returns an Either directly: left is a function, right is a tag,
                // and each id is read through its own getter.
                Either<net.minecraft.class_2158, Object> EITHER = (Either<net.minecraft.class_2158, Object>) class_2284.class.getMethod("method_9768", CommandContext.class, String.class).invoke(null, context, name);

                if (EITHER.left().isPresent()) {
                    Object FUNCT = EITHER.left().get();
                    return Pair.of(false, (net.minecraft.class_2960) (FUNCT.getClass().getMethod("method_9194").invoke(FUNCT)));
                }

                Object TAG = EITHER.right().get();
                return Pair.of(true, (net.minecraft.class_2960) (TAG.getClass().getMethod("method_15143").invoke(TAG)));
            } catch (IllegalAccessException | NoSuchMethodException e1) {
            } catch (InvocationTargetException e1) {
                Throwable CAUSE = e1.getCause();
                // A syntax error from the user's input is passed on unchanged; any other failure
                // here falls through to the second attempt below.
                if (CAUSE instanceof CommandSyntaxException) throw (CommandSyntaxException) CAUSE;
            }

            // Second attempt, with the named methods. Here every failure that is not a syntax
            // error becomes a RuntimeException, so nothing falls through silently.
            try {
                Either<net.minecraft.class_2158, Object> EITHER = (Either<net.minecraft.class_2158, Object>) class_2284.class.getMethod("getFunctionOrTag", CommandContext.class, String.class).invoke(null, context, name);

                if (EITHER.left().isPresent()) {
                    Object FUNCT = EITHER.left().get();
                    return Pair.of(false, (net.minecraft.class_2960) (FUNCT.getClass().getMethod("getId").invoke(FUNCT)));
                }

                Object TAG = EITHER.right().get();
                return Pair.of(true, (net.minecraft.class_2960) (TAG.getClass().getMethod("getId").invoke(TAG)));
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e1) {
                if (e1 instanceof InvocationTargetException) {
                    Throwable CAUSE = e1.getCause();
                    if (CAUSE instanceof CommandSyntaxException) throw (CommandSyntaxException) CAUSE;
                }

                throw new RuntimeException(e1);
            }
        }
    }
}
