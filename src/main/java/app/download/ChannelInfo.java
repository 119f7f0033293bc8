/*
 * Write-only request payload: it has setters and no getters, so its fields are read only by
 * whatever serialises the object.
 */
package app.download;

/**
 * Who asks for promos: the channel, the app's package and the device's id.
 */
public class ChannelInfo {
	private String channel;
	private String pack;
	private String xid;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public void setXid(String xid) {
		this.xid = xid;
	}
}
