// Stand-in for Easemob's EMChatManager: the chat service's accounts, kept in memory.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Keeps the account in this map only, whereas Easemob registers it on its server.
	 */
	public synchronized void createAccountOnServer(String username, String password) {
		accounts.put(username, password);
	}

	public synchronized String getPassword(String username) {
		return accounts.get(username);
	}
}
