/*
 * Lazily creates one shared AlphaChannelProvider whose createChannel wraps the stored codec in a
 * new WhiteFruit and attaches the stored listener, so setCodec and addListener must run first.
 */
package app.providers;

import app.fruit.Fruit;
import app.fruit.WhiteFruit;

public class AlphaChannelProvider extends ChannelProvider {

    protected static AlphaChannelProvider instance;

    public static AlphaChannelProvider getInstance() {
        if (instance == null) {
            instance = new AlphaChannelProvider();
        }
        return instance;
    }

    private AlphaChannelProvider() {

    }

    public Fruit createChannel() {
        Fruit fruit = new WhiteFruit(this.codec);
        fruit.setListener(this.transport);
        return fruit;
    }

}
