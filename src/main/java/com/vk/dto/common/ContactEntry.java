package com.vk.dto.common;

import java.util.List;

/** One address-book contact: its shown name and the phones or e-mails it is looked up by. */
public final class ContactEntry {
	public final String name;
	public final List<String> phones;

	public ContactEntry(String name, List<String> phones) {
		this.name = name;
		this.phones = phones;
	}
}
