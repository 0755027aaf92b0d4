/*
 * Adapts an iterator into one of visitor Elements: next wraps each source item in a fresh
 * ValueElement, while hasNext and remove go straight to the source.
 */
package app.iterator;

import java.util.Iterator;

import app.visitor.Element;

public class ElementIterator<T> implements Iterator<Element> {

    private Iterator<T> iterator;

    public ElementIterator(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Element next() {
        return new ValueElement<T>(iterator.next());
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
