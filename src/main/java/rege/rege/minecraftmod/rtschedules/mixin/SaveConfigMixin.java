/*
 * Keeps real-time schedules across restarts through a JSON file in the world save folder, shaped
 * as {"schedules": {"#ns:path": [millis, ...], "ns:path": [...]}}. After the server is
 * constructed, the code creates the server's ServerBuffer and re-arms each stored instant as a
 * SerializableTimerTask on one shared Timer registered in RtSchedulesMain.TIMERS. After each save
 * it writes the buffer's schedules map back in the same shape.
 */
package rege.rege.minecraftmod.rtschedules.mixin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import rege.rege.minecraftmod.rtschedules.RtSchedulesMain;
import rege.rege.minecraftmod.rtschedules.util.SerializableTimerTask;
import rege.rege.minecraftmod.rtschedules.util.buffer.ServerBuffer;

@Mixin(MinecraftServer.class)
public abstract class SaveConfigMixin {
	
	/**<p>Creates the buffer of the server and schedules again the real-time schedules stored in the world save folder.</p>
	 */
	@Inject(method = "<init>", at = @At("RETURN"), remap = false)
	private void createServerBuffer(CallbackInfo info) throws IOException {
		MinecraftServer SERVER = (MinecraftServer)(Object)this;
		ServerBuffer.create(SERVER, new ServerBuffer());
		File FILE = RtSchedulesMain.getSavePath(SERVER, RtSchedulesMain.CONFIG_FILE_NAME).toFile();
		// A missing file loads nothing.
		if(FILE.isFile()) { //exists (and is a file)
			JsonElement parsed = JsonNull.INSTANCE;
			try(FileReader READER = new FileReader(FILE)) {
				// A syntax error is logged and leaves parsed as JsonNull, which then also reaches
				// the warning for content that is not an object.
				parsed = new JsonParser().parse(READER);
			} catch(JsonSyntaxException e) {
				RtSchedulesMain.LOGGER.log(Level.WARNING, "Cannot resolve the content of " + RtSchedulesMain.CONFIG_FILE_NAME, e);
			}
			if(parsed.isJsonObject()) {
				JsonObject JSON = parsed.getAsJsonObject();
				// A missing or non-object schedules member is ignored without a warning, and no
				// timer is created.
				if(JSON.has("schedules") && JSON.get("schedules").isJsonObject()) {
					JsonObject SCHEDULES = JSON.getAsJsonObject("schedules");
					// One Timer serves every loaded entry. It is added to TIMERS after the loop
					// even when no entry was scheduled, so stopping the server cancels it.
					Timer timer = new Timer();
					for(Map.Entry<String, JsonElement> entry : SCHEDULES.entrySet()) {
						String KEY = entry.getKey();
						JsonElement VAL = entry.getValue();
						if(!VAL.isJsonArray()) continue;
						boolean isTag = false;
						class_2960 iden = null;
						// A leading # marks a tag and is stripped: "#minecraft:tick" becomes a tag
						// with identifier minecraft:tick.
						if(KEY.startsWith("#")) {
							isTag = true;
							try {
								iden = RtSchedulesMain.identifier(KEY.substring(1));
							} catch(RuntimeException e) {
								RtSchedulesMain.LOGGER.warning(e.toString());
							}
						} else {
							try {
								iden = RtSchedulesMain.identifier(KEY);
							} catch(RuntimeException e) {
								RtSchedulesMain.LOGGER.warning(e.toString());
							}
						}
						// Keys that fail to parse are logged and skipped, as are values that are
						// not arrays.
						if(iden == null) continue;
						JsonArray ARR = VAL.getAsJsonArray();
						for(JsonElement element : ARR) {
							// Non-numeric elements are skipped, and getAsLong drops any fraction.
							// An instant already in the past makes Timer run the task immediately.
							if(element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
								long TIME = element.getAsLong();
								timer.schedule(new SerializableTimerTask(isTag, iden, TIME, SERVER), new Date(TIME));
							}
						}
					}
					RtSchedulesMain.TIMERS.add(timer);
				}
			} else {
				RtSchedulesMain.LOGGER.warning("Cannot recognize the content of " + RtSchedulesMain.CONFIG_FILE_NAME + ": " + parsed);
			}
		}
	}
	@Inject(method = "save", at = @At("RETURN"))
	private void saveConfig(boolean suppressLogs, boolean flush, boolean force, CallbackInfoReturnable<Boolean> info) {
		MinecraftServer SERVER = (MinecraftServer)(Object)this;
		ServerBuffer BUF;
		// The buffer is created here if it is absent, so saving still works for a server that has
		// none.
		if(ServerBuffer.has(SERVER)) {
			BUF = ServerBuffer.get(SERVER);
		} else {
			BUF = new ServerBuffer();
			ServerBuffer.create(SERVER, BUF);
		}
		File FILE = RtSchedulesMain.getSavePath(SERVER, RtSchedulesMain.CONFIG_FILE_NAME).toFile();
		// The file is written when schedules exist or the file already exists. An emptied map
		// therefore rewrites the file with an empty schedules object, and a world that never had
		// schedules gets no file.
		if(!BUF.schedules.isEmpty() || FILE.exists()) {
			try {
				// FileWriter truncates the file, so the whole map is rewritten on each save.
				FileWriter FW = new FileWriter(FILE);
				JsonObject JSON = new JsonObject();
				JsonObject SCHEDULES = new JsonObject();
				for(final Map.Entry<Pair<Boolean, class_2960>, ArrayList<Long>> entry : BUF.schedules.entrySet()) {
					JsonArray ARR = new JsonArray();
					for(Long time : entry.getValue()) ARR.add(time);
					Pair<Boolean, class_2960> KEY = entry.getKey();
					// Tags are written as # followed by the identifier string, the same form the
					// loader strips.
					SCHEDULES.add(KEY.getLeft() ? ("#" + KEY.getRight()) : KEY.getRight().toString(), ARR);
				}
				JSON.add("schedules", SCHEDULES);
				FW.write(new GsonBuilder().setPrettyPrinting().create().toJson(JSON));
				FW.close();
				if(!suppressLogs) RtSchedulesMain.LOGGER.info("Saving " + RtSchedulesMain.CONFIG_FILE_NAME);
			} catch(IOException e) {
				RtSchedulesMain.LOGGER.log(Level.SEVERE, "Exception closing the level", e);
			}
		}
	}
	
}
