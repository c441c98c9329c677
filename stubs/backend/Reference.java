// Part of the backend stand-in (see Backend.java): the API-store paths (apis.baidu.com): departments, operations, diseases, drugs.
package backend;

class Reference {
	static void register(Backend b) {
	}
}
