/*
 * Lazily creates one shared DeltaChannelProvider whose createChannel wraps the stored codec in a
 * new YellowFruit and attaches the stored listener, so setCodec and addListener must run first.
 */
package app.providers;

import app.fruit.Fruit;
import app.fruit.YellowFruit;

public class DeltaChannelProvider extends ChannelProvider {

    protected static DeltaChannelProvider instance;

    public static DeltaChannelProvider getInstance() {
        if (instance == null) {
            instance = new DeltaChannelProvider();
        }
        return instance;
    }

    private DeltaChannelProvider() {

    }

    public Fruit createChannel() {
        Fruit fruit = new YellowFruit(this.codec);
        fruit.setListener(this.transport);
        return fruit;
    }

}
