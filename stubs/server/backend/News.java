package backend;

/** News routes of the backend stand-in. */
public class News {
	static void register() throws Exception {
	}
}
