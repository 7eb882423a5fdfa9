/*
 * Carries one guild action from client to server as three strings, action, target and value;
 * open() builds an action named open with empty target and value.
 */
package com.meltato.guilds.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildActionPayload(String action, String target, String value) implements class_8710 {
	public static final class_8710.class_9154<GuildActionPayload> TYPE =
		new class_8710.class_9154<>(class_2960.method_60655("meltato_guilds", "guild_action"));

	public static final class_9139<class_9129, GuildActionPayload> CODEC =
		new class_9139<>() {
			@Override
			public void encode(class_9129 buffer, GuildActionPayload payload) {
				// Null fields are written as empty strings; the numeric arguments 64, 256 and 256
				// are repeated in decode in the same order, so both sides must change together.
				buffer.method_10788(safe(payload.action), 64);
				buffer.method_10788(safe(payload.target), 256);
				buffer.method_10788(safe(payload.value), 256);
			}

			@Override
			public GuildActionPayload decode(class_9129 buffer) {
				return new GuildActionPayload(buffer.method_10800(64), buffer.method_10800(256), buffer.method_10800(256));
			}
		};

	public static GuildActionPayload open() {
		return new GuildActionPayload("open", "", "");
	}

	private static String safe(String value) {
		return value == null ? "" : value;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
