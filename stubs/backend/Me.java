// Part of the backend stand-in (see Backend.java): the me tab: points, sign-in, invitations, favourites, downloads, my groups, my questions.
package backend;

class Me {
	static void register(Backend b) {
	}
}
