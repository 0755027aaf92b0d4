/*
 * Abstract base that holds the listener and codec subclasses hand to each Fruit built in
 * createChannel; both stay null until set, and each call replaces the previous value.
 */
package app.providers;

import app.fruit.Fruit;
import app.ui.challenge.ChallengeView;

public abstract class ChannelProvider {

    protected Fruit.FruitListener transport;
    protected ChallengeView codec;

    public void addListener(Fruit.FruitListener transport) {
        this.transport = transport;
    }

    public void setCodec(ChallengeView codec) {
        this.codec = codec;
    }

    public abstract Fruit createChannel();


}
