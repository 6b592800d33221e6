// Stand-in for the valvadex agent: what an outbound call is recorded with.
package valvadex.agent.api.trace;

public class HttpCallSpec {
	public String driver;
	public String host;
	public int port;
	public String url;
	public long stepId;
}
