/*
 * Carries trace identity across a Camel hop through message headers. sendCamelHeader, on the
 * sending side, writes the caller POID, an optional spec URL and, when an MTID exists, a caller
 * MTID with a fresh step id. receiveCamelHeader, on the consuming side, copies headers into a
 * string map, can record them as a profile step, and reads the same ConfMTrace keys back into the
 * context. createId chooses which transactions get an MTID, and ignoreMtraceMap counts arrivals
 * per MTID.
 */
package valvadex.camel2_22;

import java.util.HashMap;
import java.util.Map;

import valvadex.agent.Logger;
import valvadex.agent.conf.ConfMTrace;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.MessageStep;
import valvadex.util.HashUtil;
import valvadex.util.KeyGen;
import valvadex.util.LongIntLinkedMap;
import valvadex.util.StringUtil;

public class CamelProfile {
	public static void receiveCamelHeader(TraceContext ctx, Map<String, Object> headers) {
		if (ctx == null)
			return;

		// The header copy is needed only by header recording or MTID tracing, so with both off the
		// method does nothing.
		if (WeaveConf.trace_camel_header_enabled == false && ConfMTrace.mtrace_enabled == false) {
			return;
		}

		Map<String, Object> mapHeader = new HashMap<String, Object>();
		if (headers != null) {

			for (Map.Entry<String, Object> entry : headers.entrySet()) {
				try {
					if (entry != null) {
						String key = entry.getKey();
						if (entry.getValue() != null) {
							String value = entry.getValue().toString();
							// Values over 1024 characters are cut to their first 1024.
							if (value.length() > 1024) {
								value = value.substring(0, 1024);
							}
							mapHeader.put(key, value);
						}
					}
				} catch (Exception e) {
					// If converting a value to a string throws, the key is still kept, with the
					// literal text "null".
					mapHeader.put(entry.getKey(), "null");
				}
			}
		}

		if (WeaveConf.trace_camel_header_enabled) {
			int start_time = ctx.getElapsedTime();

			int hash = HashUtil.hash("CAMEL-HEADERS");
			DataTextAgent.MESSAGE.add(hash, "CAMEL-HEADERS");
			MessageStep step = new MessageStep();
			step.hash = hash;
			step.start_time = start_time;

			StringBuilder vb = new StringBuilder();
			// Keys in trace_http_header_ignore_keys show "#" instead of their value, and each
			// key=value pair ends with a newline.
			for (String key : mapHeader.keySet()) {
				vb.append(key).append("=");
				if (!ConfTrace.trace_http_header_ignore_keys.hasKey(key)) {
					if (mapHeader.get(key) != null) {
						vb.append(StringUtil.limiting(mapHeader.get(key).toString(), 1024)).append("\n");
					}
				} else {
					vb.append("#\n");
				}
			}
			step.desc = vb.toString();
			ctx.profile.add(step);
		}
		
		if(ConfMTrace.mtrace_enabled){
			// Caller transaction and spec URL are read only after a POID header is found. The
			// custom trace header is checked on its own.
			if (mapHeader.get(ConfMTrace._trace_mtrace_poid_key) != null) {
				String poid = mapHeader.get(ConfMTrace._trace_mtrace_poid_key).toString();
				if(poid!=null){
					ctx.setCallerPOID(poid);
					
					
					if(ConfMTrace.mtid_mtrace_enabled){
						if (mapHeader.get(ConfMTrace._trace_mtrace_caller_key) != null) {
							String callerTx = mapHeader.get(ConfMTrace._trace_mtrace_caller_key).toString();
							if(callerTx!=null){
								ctx.setTransferMTID_CALLERTX(callerTx);
							}						
						}	
					}
					if(ConfMTrace.stat_mtrace_enabled){
						if (mapHeader.get(ConfMTrace._trace_mtrace_spec_key1) != null) {
							String val = mapHeader.get(ConfMTrace._trace_mtrace_spec_key1).toString();
							if(val!=null && val.length() >0)
							ctx.setTransferSPEC_URL1(val);
						}	
					}					
				}					
			}	
			
			if(ConfMTrace._custom_trace_header_enabled){
				if (mapHeader.get(ConfMTrace.custom_trace_header_key) != null) {
					String custid = mapHeader.get(ConfMTrace.custom_trace_header_key).toString();
					if(custid!=null){
						ctx.customTrace(custid);
					}					
				}
			}
			
			// The MTID is assigned once per context, and createId may return 0, which means this
			// transaction is not sampled.
			if(ctx.mtid_build_checked==false){
				ctx.mtid=createId();
				ctx.mtid_build_checked=true;
			}
			
			// Counts how often each MTID reached a consumer; beyond the limit the MTID is cleared,
			// e.g. with limit 50 the 51st arrival drops it.
			int cnt=ignoreMtraceMap.get(ctx.mtid);
			// Past the limit the MTID is zeroed and the method returns before counting again.
			if(cnt>=WeaveConf.trace_consumer_mtid_limit){
				ctx.mtid=0;
				return;
			}
			ignoreMtraceMap.add(ctx.mtid, 1);
		}		
	}

	/**
	 * This map is shared by every consumer call in the process, since it is static.
	 */
	static LongIntLinkedMap ignoreMtraceMap = new LongIntLinkedMap().setMax(50000);

	static long createId() {
		if (ConfMTrace.mtrace_rate <= 0)
			return 0;
		else if (ConfMTrace.mtrace_alltx_enabled)
			return KeyGen.next();
		else {
			long next=KeyGen.next();
			// Sampling uses the tens and hundreds digits of the id. For example, next=123456 gives
			// 1234 % 100 = 34, so it is kept only if mtrace_rate is above 34.
			if (Math.abs(next / 100 % 100) < ConfMTrace.mtrace_rate)
				return next;
			else
				return 0;
		}
	}

	
	/**
	 * Returns 0 unless MTID propagation is on and the current context has a nonzero MTID. Any
	 * throwable is logged, and the step id reached so far is returned.
	 */
	public static long sendCamelHeader(Map<String, Object> headers ) {
		long stepId=0;
		try {
			if (ConfMTrace.mtrace_enabled) {
	
				TraceContext ctx = TraceContextManager.getLocalContext();
	
				if (ctx != null) {
					// The POID is sent whenever a local context exists, even when no MTID is
					// propagated.
					headers.put(ConfMTrace._trace_mtrace_poid_key, TraceContext.transferPOID());			
					if(ConfMTrace.stat_mtrace_enabled){
						headers.put(ConfMTrace._trace_mtrace_spec_key1,ctx.transferSPEC_URL1());
					}					
					if (ConfMTrace.mtid_mtrace_enabled && ctx.mtid != 0) {
						stepId = TraceContext.getNextCallerStepId();
						headers.put(ConfMTrace._trace_mtrace_caller_key, ctx.transferMTID_CALLERTX(stepId));
					}
				}
			}
		} catch (Throwable e) {
			Logger.println("Camel-Seda", 10, e);
		}
		return stepId;
	}
}
