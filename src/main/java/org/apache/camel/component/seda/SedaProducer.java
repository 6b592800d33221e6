/*
 * Records each asynchronous send on this producer as an outbound call span with driver "Camel", an
 * empty host and port 0. Before the span starts, CamelProfile.sendCamelHeader writes
 * trace-propagation headers into the exchange and returns the step id kept on the spec. The send
 * itself goes through OriginMethod.call(), and the span is closed in finally with any error it
 * threw.
 */
package org.apache.camel.component.seda;

import org.apache.camel.AsyncCallback;
import org.apache.camel.Exchange;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.HttpCallSpec;
import valvadex.agent.api.trace.TxHttpC;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.HttpcContext;
import valvadex.camel2_22.CamelProfile;

@Weaving
public class SedaProducer {
	private SedaEndpoint endpoint;

	public SedaProducer() {
	}

	static int argsErrCnt = 30;
	public boolean process(Exchange exchange, AsyncCallback callback) {
		HttpcContext ctx = null;
		Throwable t = null;
		String url = "Unknown";
		try {
			// The label priority is message id, then endpoint URI, then the HTTP URI header. For
			// example, endpoint URI "seda:orders" replaces message id "ID-1", and the header is
			// read only when the endpoint URI is null.
			String messageId = exchange.getMessage().getMessageId();
			if (messageId != null && messageId.length() > 0) {
				url = messageId;
			}

			String endpointUri = null;
			if (endpoint != null) {
				endpointUri = endpoint.getEndpointUri();
				if (endpointUri != null && endpointUri.length() > 0) {
					url = endpointUri;
				}
			}
			if (endpointUri == null && exchange.getMessage().getHeader(Exchange.HTTP_URI) != null) {
				String camelHttpUri = exchange.getMessage().getHeader(Exchange.HTTP_URI).toString();
				if (camelHttpUri.length() > 0) {
					url = camelHttpUri;
				}
			}
			HttpCallSpec spec = new HttpCallSpec();
			spec.driver = "Camel";
			spec.host = "";
			spec.port = 0;
			spec.url = url;
			// This changes the exchange's own header map before the send, so the consuming side
			// can read the same keys back.
			spec.stepId = CamelProfile.sendCamelHeader(exchange.getMessage().getHeaders());
			ctx = TxHttpC.startHttpCall(spec);
		} catch (Throwable thr) {
			if (Logger.checkOk("camel producer", 10)) {
				if (argsErrCnt > 0) {
					argsErrCnt--;
				}
				Logger.println("camel producer", thr);
			}
		}

		try {
			return OriginMethod.<Boolean> call();
		} catch (Throwable e) {
			t = e;
			throw e;
		} finally {
			if (ctx != null) {
				// A status of 0 is passed because this span has no HTTP status; a null ctx means
				// no span was opened.
				TxHttpC.endHttpc(ctx, 0, null, t);
			}
		}
	}
}
