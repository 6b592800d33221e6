package org.apache.camel.component.seda;

import java.lang.reflect.Field;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.util.KeyGen;

/**
 * Does the agent's part: joins the woven classes to a real SEDA endpoint, sends each message body in
 * one outer transaction, then dispatches each queued exchange to the consumer.
 * Arguments: the endpoint URI, then the message bodies.
 */
public class SedaTraceExample {
	public static void main(String[] args) throws Exception {
		// The producer puts the caller headers on an exchange only while this is on.
		ConfMTrace.mtrace_enabled = true;
		System.setProperty("trace_camel_header_enabled", "true");
		SedaEndpoint endpoint = new DefaultCamelContext().getEndpoint(args[0], SedaEndpoint.class);
		SedaProducer producer = weave(new SedaProducer(), SedaProducer.class, endpoint);
		SedaConsumer consumer = weave(new SedaConsumer() {
		}, SedaConsumer.class, endpoint);

		// This outer transaction is the caller every consumer transaction below is linked to.
		TraceContext request = TxTrace.startTx("[example] send");
		// The MTID must be non-zero, since a consumer given 0 gets no link to this send.
		request.mtid = KeyGen.next();
		for (int i = 1; i < args.length; i++) {
			Exchange exchange = endpoint.createExchange();
			exchange.getMessage().setBody(args[i]);
			// The woven process runs this as Camel's own body, so the exchange really lands in the
			// queue.
			OriginMethod.set(() -> endpoint.getQueue().offer(exchange));
			producer.process(exchange, doneSync -> {
			});
		}
		// End the send before dispatching, because each dispatch below starts a transaction of its
		// own on this thread.
		TxTrace.endTx(request, null);

		for (Exchange exchange; (exchange = endpoint.getQueue().poll()) != null;) {
			// The loop reassigns exchange, so the lambda can capture only this copy of the body.
			Object body = exchange.getMessage().getBody();
			OriginMethod.set(() -> {
				System.out.println("consumed " + body);
				return null;
			});
			consumer.sendToConsumers(exchange);
		}
	}

	// Sets the woven object's endpoint field, as the weaver joins it to Camel's own.
	static <T> T weave(T woven, Class<? super T> type, SedaEndpoint endpoint) throws Exception {
		// The field is looked up on the named type, since the anonymous consumer subclass declares
		// no endpoint field of its own.
		Field field = type.getDeclaredField("endpoint");
		field.setAccessible(true);
		field.set(woven, endpoint);
		return woven;
	}
}
