/*
 * Lazily creates one shared EpsilonChannelProvider whose createChannel wraps the stored codec in a
 * new OrangeFruit and attaches the stored listener; until setCodec and addListener run, nulls are
 * passed.
 */
package app.providers;

import app.fruit.Fruit;
import app.fruit.OrangeFruit;

public class EpsilonChannelProvider extends ChannelProvider {

    protected static EpsilonChannelProvider instance;

    public static EpsilonChannelProvider getInstance() {
        if (instance == null) {
            instance = new EpsilonChannelProvider();
        }
        return instance;
    }

    private EpsilonChannelProvider() {

    }

    public Fruit createChannel() {
        Fruit fruit = new OrangeFruit(this.codec);
        fruit.setListener(this.transport);
        return fruit;
    }

}
