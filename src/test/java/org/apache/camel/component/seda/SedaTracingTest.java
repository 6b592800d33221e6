/*
 * Runs the woven SEDA producer and consumer against a real endpoint, joined to it before every
 * test, with each original method body handed in through OriginMethod. The tests check the call
 * step and trace headers a send leaves, the transaction opened for each dispatch, and how many
 * dispatches of one message keep the sender's MTID. Settings are static fields, so each test sets
 * the ones it needs.
 */
package org.apache.camel.component.seda;

import static org.junit.Assert.*;

import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.Before;
import org.junit.Test;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.camel2_22.WeaveConf;
import valvadex.util.KeyGen;

public class SedaTracingTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own endpoint,
	 * exchange, producer and consumer.
	 */
	final SedaEndpoint endpoint = new DefaultCamelContext().getEndpoint("seda:orders", SedaEndpoint.class);
	final Exchange exchange = endpoint.createExchange();
	final SedaProducer producer = new SedaProducer();
	final SedaConsumer consumer = new SedaConsumer() {
	};

	@Before
	public void weave() throws Exception {
		SedaTraceExample.weave(producer, SedaProducer.class, endpoint);
		SedaTraceExample.weave(consumer, SedaConsumer.class, endpoint);
	}

	@Test
	public void producerRecordsEachSendAndItsError() throws Exception {
		ConfMTrace.mtrace_enabled = true;
		TraceContext tx = TxTrace.startTx("request");
		tx.mtid = 42;
		// The original process body returns true, and the woven one must pass that back.
		OriginMethod.set(() -> true);
		assertTrue(producer.process(exchange, doneSync -> {
		}));
		// Index 0 is the call step added when the send ended.
		HttpcContext sent = (HttpcContext) tx.profile.get(0);
		Map<String, Object> headers = exchange.getMessage().getHeaders();
		assertEquals("seda://orders", sent.spec.url);
		assertNull(sent.error);
		assertEquals(TraceContext.transferPOID(), headers.get(ConfMTrace._trace_mtrace_poid_key));
		assertEquals("request", headers.get(ConfMTrace._trace_mtrace_spec_key1));
		// The caller header holds the MTID, the transaction id and the call's step id, joined by
		// commas.
		assertEquals(tx.transferMTID_CALLERTX(sent.spec.stepId), headers.get(ConfMTrace._trace_mtrace_caller_key));

		// An Error thrown by the original body reaches the caller unchanged, yet this second call
		// is still recorded with it.
		Error error = new OutOfMemoryError();
		OriginMethod.set(() -> {
			throw error;
		});
		try {
			producer.process(exchange, null);
			fail();
		} catch (Error e) {
			assertSame(error, e);
		}
		TxTrace.endTx(tx, null);
		assertSame(error, ((HttpcContext) tx.profile.get(1)).error);
	}

	@Test
	public void consumerDispatchesInATransactionEndedWithItsError() throws Exception {
		// This one-element array lets the lambda hand out the context it ran in.
		TraceContext[] running = new TraceContext[1];
		Exception error = new Exception("route failed");
		OriginMethod.set(() -> {
			running[0] = TraceContextManager.getLocalContext();
			throw error;
		});
		try {
			consumer.sendToConsumers(exchange);
			fail();
		} catch (Exception e) {
			assertSame(error, e);
		}
		assertEquals("[camel] seda://orders", running[0].name);
		assertSame(error, running[0].error);
		// The consumer clears the thread's transaction once dispatch ends, even when it fails.
		assertNull(TraceContextManager.getLocalContext());
	}

	@Test
	public void consumerLinksToProducerUpToTheMtidLimit() throws Exception {
		ConfMTrace.mtrace_enabled = true;
		ConfMTrace._custom_trace_header_enabled = true;
		// With a limit of 2, the first two dispatches of one message join the producer's MTID and
		// later ones get none.
		WeaveConf.trace_consumer_mtid_limit = 2;
		TraceContext tx = TxTrace.startTx("request");
		tx.mtid = KeyGen.next();
		OriginMethod.set(() -> true);
		producer.process(exchange, null);
		TxTrace.endTx(tx, null);
		exchange.getMessage().setHeader(ConfMTrace.custom_trace_header_key, "order-9");

		long[] mtids = new long[3];
		for (int i = 0; i < 3; i++) {
			int arrival = i;
			OriginMethod.set(() -> {
				TraceContext ctx = TraceContextManager.getLocalContext();
				mtids[arrival] = ctx.mtid;
				assertEquals(TraceContext.transferPOID(), ctx.callerPOID);
				assertEquals("request", ctx.callerSpec);
				assertEquals("order-9", ctx.customTraceId);
				return null;
			});
			consumer.sendToConsumers(exchange);
		}
		// Arrivals 0 and 1 take tx.mtid, and arrival 2 is over the limit and reads 0, though its
		// caller POID, spec and custom id are still set.
		assertArrayEquals(new long[] { tx.mtid, tx.mtid, 0 }, mtids);
	}
}
