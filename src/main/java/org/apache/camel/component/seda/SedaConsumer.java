/*
 * Wraps each dispatch of an exchange to consumers in a trace transaction named "[camel] " plus a
 * label. The label is the endpoint URI if present, otherwise the CamelHttpUri header, otherwise
 * "Unknown". Incoming headers are passed to CamelProfile.receiveCamelHeader, which links this
 * transaction to its caller. Setup failures are logged under the Logger.checkOk gate and never
 * block dispatch.
 */
package org.apache.camel.component.seda;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.camel2_22.CamelProfile;

@Weaving
abstract public class SedaConsumer {
	private SedaEndpoint endpoint;

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public SedaConsumer() {
	}

	static int argsErrCnt = 30;
	protected void sendToConsumers(Exchange exchange) throws Exception {
		TraceContext ctx = null;
		Throwable t = null;
		String url = "Unknown";
		try {
			String endpointUri = null;
			if (getEndpoint() != null) {
				endpointUri = getEndpoint().getEndpointUri();
				if (endpointUri != null && endpointUri.length() > 0) {
					url = endpointUri;
				}
			}
			// The header fallback runs only when the endpoint gave a null URI, so an empty URI
			// string leaves the label as "Unknown".
			if (endpointUri == null && exchange.getMessage().getHeader(Exchange.HTTP_URI) != null) {
				String camelHttpUri = exchange.getMessage().getHeader(Exchange.HTTP_URI).toString();
				if (camelHttpUri.length() > 0) {
					url = camelHttpUri;
				}
			}

			ctx = TxTrace.startTx("[camel] " + url);
			if (ctx != null) {
				CamelProfile.receiveCamelHeader(ctx, exchange.getMessage().getHeaders());
			}
		} catch (Throwable thr) {
			if (Logger.checkOk("camel consumer", 10)) {
				if (argsErrCnt > 0) {
					argsErrCnt--;
				}
				Logger.println("camel consumer", thr);
			}
		}

		// endTx runs only if startTx returned a context; any thrown error is recorded in t for the
		// trace and then rethrown unchanged.
		try {
			OriginMethod.call();
		} catch (Throwable thr) {
			t = thr;
			throw thr;
		} finally {
			if (ctx != null) {
				TxTrace.endTx(ctx, t);
			}
		}
	}
}
