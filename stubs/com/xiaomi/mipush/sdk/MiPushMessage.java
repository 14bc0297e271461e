package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's message (see PushMessageReceiver): a notification
 * (notified) or a pass-through message, sent to a topic, an alias, or neither.
 */
public class MiPushMessage implements Serializable {

	private final String content;
	private final String topic;
	private final String alias;
	final boolean notified;

	public MiPushMessage(String content, String topic, String alias, boolean notified) {
		this.content = content;
		this.topic = topic;
		this.alias = alias;
		this.notified = notified;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias
				+ ", notified=" + notified + "}";
	}
}
