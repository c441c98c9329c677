// Part of the backend stand-in (see Backend.java): learning groups, cases, questions, comments, expert school.
package backend;

class Learn {
	static void register(Backend b) {
	}
}
