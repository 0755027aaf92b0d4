/*
 * Lazily creates one shared GammaChannelProvider whose createChannel wraps the stored codec in a
 * new WhiteFruitB and attaches the stored listener, so setCodec and addListener must run first.
 */
package app.providers;

import app.fruit.Fruit;
import app.fruit.WhiteFruitB;

public class GammaChannelProvider extends ChannelProvider {

    protected static GammaChannelProvider instance;

    public static GammaChannelProvider getInstance() {
        if (instance == null) {
            instance = new GammaChannelProvider();
        }
        return instance;
    }

    private GammaChannelProvider() {

    }

    public Fruit createChannel() {
        Fruit fruit = new WhiteFruitB(this.codec);
        fruit.setListener(this.transport);
        return fruit;
    }

}
