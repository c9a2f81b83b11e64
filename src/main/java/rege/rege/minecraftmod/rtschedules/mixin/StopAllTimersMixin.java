/*
 * Cancels every timer in RtSchedulesMain.TIMERS when the server begins stopping, then empties the
 * list.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import java.util.Timer;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;

@Mixin(MinecraftServer.class)
public class StopAllTimersMixin {
	
	@Inject(method = "stop", at = @At("HEAD"))
	private void stopAndClearAllTimers(CallbackInfo info) {
		// Cancelled timers discard their pending tasks.
		RtSchedulesMain.TIMERS.forEach(Timer::cancel);
		RtSchedulesMain.TIMERS.clear();
	}
	
}
