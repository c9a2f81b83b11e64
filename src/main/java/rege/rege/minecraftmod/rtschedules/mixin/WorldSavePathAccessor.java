/*
 * Exposes class_5218's String constructor as a static invoker, which getSavePath uses to name the
 * schedules file.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import net.minecraft.class_5218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@SuppressWarnings("MixinPublicAccessorMethod")
@Mixin(class_5218.class)
public interface WorldSavePathAccessor {
	@Invoker("<init>")
	static class_5218 init(String relativePath) { throw new AssertionError(); }
}
