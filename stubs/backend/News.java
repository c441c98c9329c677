// Part of the backend stand-in (see Backend.java): messages, meetings, manuscript status.
package backend;

class News {
	static void register(Backend b) {
	}
}
