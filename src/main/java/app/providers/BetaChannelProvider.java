/*
 * Lazily creates one shared BetaChannelProvider whose createChannel wraps the stored codec in a
 * new GreenFruit and attaches the stored listener, so setCodec and addListener must run first.
 */
package app.providers;

import app.fruit.Fruit;
import app.fruit.GreenFruit;

public class BetaChannelProvider extends ChannelProvider {

    protected static BetaChannelProvider instance;

    public static BetaChannelProvider getInstance() {
        if (instance == null) {
            instance = new BetaChannelProvider();
        }
        return instance;
    }

    private BetaChannelProvider() {

    }

    public Fruit createChannel() {
        Fruit fruit = new GreenFruit(this.codec);
        fruit.setListener(this.transport);
        return fruit;
    }

}
