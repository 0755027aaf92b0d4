/*
 * Holds one value and, on accept, passes that value itself to the visitor's visit method.
 */
package app.iterator;

import app.visitor.Element;

import app.visitor.Visitor;

public class ValueElement<T> implements Element {
    private T value;

    public ValueElement(T value) {
        this.value = value;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(value);
    }
}
