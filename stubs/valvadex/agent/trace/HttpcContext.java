// Stand-in for the valvadex agent: one outbound call inside a transaction.
package valvadex.agent.trace;

import valvadex.agent.api.trace.HttpCallSpec;

public class HttpcContext {
	public final TraceContext tx;
	public final HttpCallSpec spec;
	public Throwable error;

	public HttpcContext(TraceContext tx, HttpCallSpec spec) {
		this.tx = tx;
		this.spec = spec;
	}

	public String toString() {
		return "call " + spec.driver + " " + spec.url + " stepId=" + spec.stepId + " error=" + error;
	}
}
