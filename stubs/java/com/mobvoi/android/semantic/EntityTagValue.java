// Stand-in for the Mobvoi semantic API (com.mobvoi.android.semantic): one entity of a voice command.
package com.mobvoi.android.semantic;

public class EntityTagValue {
	public String normData;
}
