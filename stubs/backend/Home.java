// Part of the backend stand-in (see Backend.java): home screen, search, service types, journal portals, web pages, results, friends.
package backend;

class Home {
	static void register(Backend b) {
	}
}
