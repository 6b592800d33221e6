// Stand-in for the valvadex agent: a text step in a transaction's profile.
package valvadex.lang.step;

import valvadex.agent.data.DataTextAgent;

public class MessageStep {
	public int hash;
	public int start_time;
	public String desc;

	public String toString() {
		return "message " + DataTextAgent.MESSAGE.get(hash) + " at " + start_time + " ms\n" + desc;
	}
}
