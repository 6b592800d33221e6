// Stand-in for the valvadex agent: records outbound calls in the current transaction.
package valvadex.agent.api.trace;

import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxHttpC {
	public static HttpcContext startHttpCall(HttpCallSpec spec) {
		TraceContext tx = TraceContextManager.getLocalContext();
		return tx == null ? null : new HttpcContext(tx, spec);
	}

	public static void endHttpc(HttpcContext ctx, int status, String message, Throwable error) {
		ctx.error = error;
		ctx.tx.profile.add(ctx);
	}
}
