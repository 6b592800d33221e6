// Stand-in for the valvadex agent: one running transaction, with the members this plug-in uses.
package valvadex.agent.trace;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import valvadex.util.KeyGen;

public class TraceContext {
	private static final String POID = ManagementFactory.getRuntimeMXBean().getName();

	public final String name;
	public final long txid = KeyGen.next();
	public final long startTime = System.currentTimeMillis();
	public final List<Object> profile = new ArrayList<Object>();
	public long mtid;
	public boolean mtid_build_checked;
	public String callerPOID;
	public String callerSpec;
	public String customTraceId;
	public Throwable error;

	public TraceContext(String name) {
		this.name = name;
	}

	public int getElapsedTime() {
		return (int) (System.currentTimeMillis() - startTime);
	}

	public static String transferPOID() {
		return POID;
	}

	public String transferSPEC_URL1() {
		return name;
	}

	public static long getNextCallerStepId() {
		return KeyGen.next();
	}

	// One header value: the MTID, this transaction and the caller step id.
	public String transferMTID_CALLERTX(long stepId) {
		return mtid + "," + txid + "," + stepId;
	}

	public void setTransferMTID_CALLERTX(String value) {
		mtid = Long.parseLong(value.split(",")[0]);
		mtid_build_checked = true;
	}

	public void setCallerPOID(String poid) {
		callerPOID = poid;
	}

	public void setTransferSPEC_URL1(String spec) {
		callerSpec = spec;
	}

	public void customTrace(String id) {
		customTraceId = id;
	}
}
