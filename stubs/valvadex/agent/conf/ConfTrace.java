// Stand-in for the valvadex agent: header keys whose values are not recorded.
package valvadex.agent.conf;

import valvadex.util.StringSet;

public class ConfTrace {
	public static final StringSet trace_http_header_ignore_keys = new StringSet();
}
