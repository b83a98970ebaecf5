package com.vk.webapp.commands;

/**
 * The permissions a web app asks the user for (its e-mail, phone number, location), as this device granted them.
 */
public interface VkUiPermissionsHandler {

	boolean isGranted(Permissions permission);

	/** Records the permission as granted, on the server for this device and here. */
	void requestPermission(Permissions permission);

	/** Each permission by the name the server keeps it under. */
	enum Permissions {
		EMAIL("email"),
		PHONE("phone_number"),
		GEO("geo");

		private final String value;

		Permissions(String value) {
			this.value = value;
		}

		public final String getValue() {
			return this.value;
		}
	}
}
