package com.lanveria.engine.device;

/**
 * One address book entry as ContactsImpl hands it to the engine; a number of a type the contact
 * lacks stays null.
 */
public class Contact {
	public String id;
	public String name;
	public long timestamp;
	public String homeNumber;
	public String mobileNumber;
	public String workNumber;
	public String otherNumber;
}
