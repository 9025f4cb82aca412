// Stand-in for the Xiaomi MiPush SDK, not served: a pushed message (none arrive without the server).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String topic;
    private final String alias;

    public MiPushMessage(String topic, String alias) {
        this.topic = topic;
        this.alias = alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "topic={" + topic + "}, alias={" + alias + "}";
    }
}
