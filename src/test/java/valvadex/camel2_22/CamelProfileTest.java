/*
 * Checks CamelProfile's header step, the sampling behind its MTIDs and the reloading of WeaveConf
 * settings when the configuration observers run. Each test writes shared static settings, and the
 * rate test puts its settings back to their defaults at the end.
 */
package valvadex.camel2_22;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.conf.ConfObserver;
import valvadex.lang.step.MessageStep;

public class CamelProfileTest {
	@Test
	public void headerProfileListsHeadersOnlyWhenOn() {
		ConfMTrace.mtrace_enabled = false;
		WeaveConf.trace_camel_header_enabled = true;
		ConfTrace.trace_http_header_ignore_keys.add("secret");
		// This is 1025 zeros, and the check below expects 1024 followed by a newline, so the value
		// must be cut to 1024 characters.
		String longValue = String.format("%01025d", 0);
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("secret", "pw");
		headers.put("long", longValue);
		TraceContext ctx = new TraceContext("tx");
		CamelProfile.receiveCamelHeader(ctx, headers);
		String desc = ((MessageStep) ctx.profile.get(0)).desc;
		// A key in the ignore list keeps its name, but its value shows as #.
		assertTrue(desc.contains("secret=#\n"));
		assertTrue(desc.contains("long=" + longValue.substring(1) + "\n"));

		WeaveConf.trace_camel_header_enabled = false;
		CamelProfile.receiveCamelHeader(ctx, headers);
		assertEquals(1, ctx.profile.size());
	}

	@Test
	public void mtidIsSampledByRate() {
		ConfMTrace.mtrace_alltx_enabled = false;
		ConfMTrace.mtrace_rate = 0;
		assertEquals(0, CamelProfile.createId());
		ConfMTrace.mtrace_rate = 30;
		int kept = 0;
		for (int i = 0; i < 300; i++) {
			long id = CamelProfile.createId();
			if (id != 0) {
				kept++;
				// A kept id has its two digits above the last two below the rate: 12345 gives 123
				// % 100 = 23, which is under 30.
				assertTrue(Math.abs(id / 100 % 100) < 30);
			}
		}
		assertTrue(kept > 0 && kept < 300);
		ConfMTrace.mtrace_alltx_enabled = true;
		ConfMTrace.mtrace_rate = 1;
		for (int i = 0; i < 100; i++) {
			// With all-transaction tracing on, even a rate of 1 never yields 0.
			assertNotEquals(0, CamelProfile.createId());
		}
		ConfMTrace.mtrace_alltx_enabled = false;
		ConfMTrace.mtrace_rate = 100;
	}

	@Test
	public void settingsAreReadAgainOnConfigChange() {
		WeaveConf.trace_camel_header_enabled = false;
		System.setProperty("trace_camel_header_enabled", "true");
		System.setProperty("trace_consumer_mtid_limit", "7");
		ConfObserver.run();
		assertTrue(WeaveConf.trace_camel_header_enabled);
		assertEquals(7, WeaveConf.trace_consumer_mtid_limit);
		System.setProperty("trace_consumer_mtid_limit", "0");
		ConfObserver.run();
		// A limit of 0 is read as 1.
		assertEquals(1, WeaveConf.trace_consumer_mtid_limit);
		System.clearProperty("trace_camel_header_enabled");
		System.clearProperty("trace_consumer_mtid_limit");
	}
}
