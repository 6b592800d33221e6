// Stand-in for the valvadex agent: the multi-transaction settings this plug-in reads.
package valvadex.agent.conf;

public class ConfMTrace {
	public static boolean mtrace_enabled = false;
	public static boolean mtid_mtrace_enabled = true;
	public static boolean stat_mtrace_enabled = true;
	public static boolean mtrace_alltx_enabled = false;
	public static int mtrace_rate = 100;
	public static String _trace_mtrace_poid_key = "x-mtrace-poid";
	public static String _trace_mtrace_caller_key = "x-mtrace-caller";
	public static String _trace_mtrace_spec_key1 = "x-mtrace-spec1";
	public static boolean _custom_trace_header_enabled = false;
	public static String custom_trace_header_key = "x-trace-id";
}
