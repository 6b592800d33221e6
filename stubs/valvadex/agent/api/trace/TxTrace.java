// Stand-in for the valvadex agent: starts and ends transactions; an ended one is reported on standard
// output instead of being sent to the agent's server.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxTrace {
	public static TraceContext startTx(String name) {
		TraceContext ctx = new TraceContext(name);
		TraceContextManager.setLocalContext(ctx);
		return ctx;
	}

	public static void endTx(TraceContext ctx, Throwable error) {
		ctx.error = error;
		TraceContextManager.setLocalContext(null);
		System.out.println("tx " + ctx.name + " " + ctx.getElapsedTime() + " ms mtid=" + ctx.mtid + " callerPOID="
				+ ctx.callerPOID + " error=" + error);
		for (Object step : ctx.profile) {
			System.out.println("  " + step);
		}
	}
}
