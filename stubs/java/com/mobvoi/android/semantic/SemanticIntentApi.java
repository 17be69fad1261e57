// Stand-in for the Mobvoi semantic API (com.mobvoi.android.semantic): reads an entity of a voice
// command from the intent that started the app, where it is a string extra under its name.
package com.mobvoi.android.semantic;

import android.content.Intent;

public class SemanticIntentApi {

	/** The entity named name, or null when the intent carries none. */
	public static EntityTagValue extractAsEntity(Intent intent, String name) {
		String value = intent == null ? null : intent.getStringExtra(name);
		if (value == null) return null;
		EntityTagValue entity = new EntityTagValue();
		entity.normData = value;
		return entity;
	}
}
